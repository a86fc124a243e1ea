/*
 * Builds the project in the folder named by the first argument, printing each build problem and
 * then each config section name. It then realizes an expression against a struct type and
 * evaluates it on one tuple. Last, it parses the classifier function in damage.txt from that
 * folder, builds a classifier from it and evaluates it at two depths. The engine made first serves
 * every later step and is closed at the end.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import nz.org.telbero.defaults.classifier.AST.FunctionDecl;
import nz.org.telbero.defaults.classifier.ClassifierFunctionParser;
import nz.org.telbero.defaults.classifier.RealizedTreeFilter;
import nz.org.telbero.engine.DefaultEngine;
import nz.org.telbero.engine.Project;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.rl.DefaultRealizationContext;
import nz.org.telbero.engine.rl.RealizationContext;
import nz.org.telbero.engine.rl.RealizedExpression;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.typexp.TypeBuilder;
import nz.org.telbero.rl.ExpressionParser;

/**
 * Builds the project in the folder given, then runs an expression and a classifier function.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The first argument must be given; without it the array access throws before anything is
        // built.
        Path folder = Path.of(args[0]);
        DefaultEngine engine = new DefaultEngine();
        // The lambda receives each problem reported while building and prints it.
        Project project = engine.buildProject(folder.toUri(), problem -> System.out.println("problem: " + problem)).get();
        project.getConfig().getAll().forEach(section -> System.out.println("section: " + section.getName()));

        RealizationContext context = new DefaultRealizationContext(project);
        TypeBuilder types = new TypeBuilder(engine.getTypeRegistry());
        // The cast holds because the text describes a struct; its two entries are the ones the
        // tuple below sets.
        Struct site = (Struct) types.build("struct(depths: list(floating), storeys: integer)");
        // Values follow the entry types: a list of doubles for list(floating) and a long, 2L, for
        // integer.
        Tuple tuple = new Tuple(site).set(site.getEntry("depths"), List.of(0.4, 1.6, 2.5))
                .set(site.getEntry("storeys"), 2L);
        // With the depths set above, the lambda d -> d > 1.0 holds for 1.6 and 2.5.
        RealizedExpression expression = context.getExpressionRealizer()
                .realize(site, ExpressionParser.INSTANCE.parse("max(length(filter(depths, d -> d > 1.0)), storeys)")).get();
        System.out.println(expression + " = " + expression.evaluate(tuple));

        // damage.txt must sit in the same folder; if it is missing, readString throws.
        FunctionDecl damage = new ClassifierFunctionParser().parse(Files.readString(folder.resolve("damage.txt")));
        // The declaration's types and expressions are parsed here, before the classifier is built
        // from it.
        damage.parseTypes(types).forEach(System.out::println);
        damage.parseExpressions(ExpressionParser.INSTANCE).forEach(System.out::println);
        RealizedTreeFilter classifier = RealizedTreeFilter.build(context.getExpressionRealizer(), damage,
                damage.getInputType()).get();
        // The input struct must have the entries depth and storeys that the loop sets.
        Struct building = damage.getInputType();
        for (double depth : new double[] {0.5, 2.0}) {
            Tuple input = new Tuple(building).set(building.getEntry("depth"), depth).set(building.getEntry("storeys"), 1L);
            System.out.println("damage at depth " + depth + ": " + classifier.evaluate(input));
        }
        engine.close();
    }
}
