/*
 * Turns the public instance fields of a class into parameters, and fills a new instance of it from
 * lists of values by name. The constructor reads the fields once into an ordered map from
 * parameter to field. bindToObject walks that map, converts each given list through convert, sets
 * the field and collects problems. Names that no parameter takes come back as extraneous values
 * beside the bound object.
 */
package nz.org.telbero.engine.bind;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.common.base.CaseFormat;
import com.google.common.primitives.Primitives;

import lombok.Value;
import nz.org.telbero.engine.problem.GeneralProblems;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ResultOrProblems;

/**
 * The parameters of a binding class: its public fields, named in the given case format from their
 * lowerCamel field names. Binding fills a new instance of the class from values by name.
 */
public class JavaParameterSet<T> {

    /**
     * The object bound, and the values given for names that are not parameters.
     */
    @Value
    public static class Bound<T> {
        T boundToObject;
        Map<String, List<?>> extraneous;
    }

    private final Class<T> bindingClass;
    private final Map<Parameter, Field> fields = new LinkedHashMap<>();

    private JavaParameterSet(Class<T> bindingClass, CaseFormat caseFormat) {
        this.bindingClass = bindingClass;
        // getFields gives public fields only, inherited ones included, so a subclass's fields join
        // its superclass's.
        for (Field field : bindingClass.getFields()) {
            // Static fields are skipped, so constants never become parameters.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            boolean many = field.getType() == List.class;
            boolean optional = field.getType() == Optional.class;
            // List and Optional fields take their first type argument, e.g. String for
            // List<String>. Other fields use their own class with primitives boxed, e.g. Integer
            // for int, so convert can test values with isInstance.
            Class<?> type = many || optional
                    ? (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]
                    : Primitives.wrap(field.getType());
            // A primitive field counts as optional because it always holds a value. The name is
            // converted from lowerCamel, e.g. fieldName becomes field_name for LOWER_UNDERSCORE.
            fields.put(new Parameter(CaseFormat.LOWER_CAMEL.to(caseFormat, field.getName()), type, many,
                    optional || field.getType().isPrimitive()), field);
        }
    }

    public static <T> JavaParameterSet<T> fromBindingClass(Class<T> bindingClass) {
        return fromBindingClass(bindingClass, CaseFormat.LOWER_CAMEL);
    }

    public static <T> JavaParameterSet<T> fromBindingClass(Class<T> bindingClass, CaseFormat caseFormat) {
        return new JavaParameterSet<>(bindingClass, caseFormat);
    }

    public List<Parameter> getDeclared() {
        return new ArrayList<>(fields.keySet());
    }

    /**
     * Each value is converted to its field's class: numbers between number classes, text to an
     * enum constant of that name in any case, anything to text. A field left null that is neither
     * optional nor many is a missing required parameter.
     */
    public ResultOrProblems<Bound<T>> bindToObject(BindingContext context, Map<String, List<?>> values) {
        List<Problem> problems = new ArrayList<>();
        // Starts as a copy of all the values. Each parameter removes its own name, so what remains
        // are the names that no parameter takes.
        Map<String, List<?>> extraneous = new LinkedHashMap<>(values);
        T bound;
        try {
            // Needs a public no-argument constructor, and field initializers act as defaults when
            // no value is given.
            bound = bindingClass.getConstructor().newInstance();
            for (Map.Entry<Parameter, Field> entry : fields.entrySet()) {
                Parameter parameter = entry.getKey();
                List<?> given = extraneous.remove(parameter.getName());
                // An absent or empty list leaves the field's initial value in place.
                if (given != null && !given.isEmpty()) {
                    List<Object> converted = new ArrayList<>();
                    for (Object value : given) {
                        converted.add(convert(value, parameter.getType()));
                    }
                    Field field = entry.getValue();
                    // A List field gets all converted values, an Optional field gets the first one
                    // wrapped, and any other field gets the first one; the rest are dropped.
                    field.set(bound, parameter.isMany() ? converted
                            : field.getType() == Optional.class ? Optional.ofNullable(converted.get(0)) : converted.get(0));
                } else if (!parameter.isOptional() && !parameter.isMany() && entry.getValue().get(bound) == null) {
                    // Reported only when the field is still null after construction, so a non-null
                    // initializer counts as a default.
                    problems.add(GeneralProblems.get().parameterRequired(parameter.getName()));
                }
            }
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            // A failed construction, field access or conversion stops binding at once, and the
            // problems gathered so far fail with it.
            problems.add(Problem.error(e, "Could not bind %s: %s", bindingClass.getSimpleName(), e.getMessage()));
            return ResultOrProblems.failed(problems);
        }
        // Missing required parameters fail the bind even though the object was built.
        return problems.isEmpty() ? ResultOrProblems.of(new Bound<>(bound, extraneous)) : ResultOrProblems.failed(problems);
    }

    private static Object convert(Object value, Class<?> type) {
        // A null passes through unchanged, as does a value already of the class.
        if (value == null || type.isInstance(value)) {
            return value;
        } else if (type == String.class) {
            return value.toString();
        } else if (value instanceof Number number && Number.class.isAssignableFrom(type)) {
            // Narrowing truncates, e.g. 2.7 for an Integer field gives 2. Number classes other
            // than Long, Integer and Float get a double.
            return type == Long.class ? (Object) number.longValue() : type == Integer.class ? (Object) number.intValue()
                    : type == Float.class ? (Object) number.floatValue() : number.doubleValue();
        } else if (type.isEnum()) {
            // Text such as high matches a constant HIGH; the first constant that matches, ignoring
            // case, wins.
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equalsIgnoreCase(value.toString())) {
                    return constant;
                }
            }
        }
        // Reached for a value with no conversion, including text that names no enum constant.
        // bindToObject turns this into a problem.
        throw new IllegalArgumentException("'" + value + "' is not a " + type.getSimpleName());
    }
}
