/*
 * Checks that TypeBuilder turns type text into engine types over a fresh registry, and that
 * TypeSet finds a common ancestor type together with a function converting values into it.
 */
package nz.org.telbero.engine.typexp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.RSList;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.TypeRegistry;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.engine.types.ancestor.AncestorType;
import nz.org.telbero.engine.typeset.MissingTypeException;
import nz.org.telbero.engine.typeset.TypeSet;

class TypeBuilderTest {

    private final TypeBuilder builder = new TypeBuilder(new TypeRegistry());

    @Test
    void buildsEachKindOfTypeText() {
        // assertSame: a simple type name yields the shared constant, not an equal copy.
        assertSame(Types.FLOATING, builder.build("floating"));
        assertEquals(Nullable.of(Types.INTEGER), builder.build("nullable(integer)"));
        assertEquals(RSList.create(Types.TEXT), builder.build("list(text)"));
        Type struct = builder.build("struct(a: integer, b: list(nullable(geometry)))");
        // toString writes the same text the type was built from, so the next line can rebuild an
        // equal type from it.
        assertEquals("struct(a: integer, b: list(nullable(geometry)))", struct.toString());
        assertEquals(struct, builder.build(struct.toString()));
    }

    @Test
    void rejectsBadTypeText() {
        // An unknown type name raises MissingTypeException, a different exception from the
        // malformed texts below.
        assertThrows(MissingTypeException.class, () -> builder.build("list(colour)"));
        // In order: list given two element types, a struct member with no name, a repeated member
        // name, and two texts that are not type text at all.
        for (String bad : List.of("list(integer, text)", "struct(integer)", "struct(a: text, a: text)", "1 +", "a.b")) {
            assertThrows(TypeBuildingException.class, () -> builder.build(bad), bad);
        }
    }

    @Test
    void computesAncestorTypesWithTheirConversion() {
        TypeSet typeSet = new TypeSet();
        // integer and floating meet at floating, and the converter widens 2L to 2.0.
        AncestorType number = typeSet.computeAncestorType(Types.INTEGER, Types.FLOATING).get();
        assertSame(Types.FLOATING, number.getType());
        assertEquals(2.0, number.getConvert().apply(2L));

        // Nullability on either side carries to the ancestor, giving list(nullable(floating)); the
        // converter widens each element and keeps null as null.
        AncestorType list = typeSet.computeAncestorType(RSList.create(Types.FLOATING), RSList.create(Nullable.of(Types.INTEGER))).get();
        assertEquals(RSList.create(Nullable.of(Types.FLOATING)), list.getType());
        assertEquals(Arrays.asList(1.0, null), list.getConvert().apply(Arrays.asList(1L, null)));

        // text and integer share no ancestor, so the result is empty.
        assertFalse(typeSet.computeAncestorType(Types.TEXT, Types.INTEGER).isPresent());
    }
}
