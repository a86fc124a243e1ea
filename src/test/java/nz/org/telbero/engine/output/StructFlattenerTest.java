/*
 * Tests StructFlattener, which turns a nested struct into a flat list of mappings. Each mapping
 * has a key, a leaf type and an expression that reads that leaf from a tuple. Keys are dotted
 * paths by default, or last member names with numbered repeats under LastMemberNamer.
 * shortenIfNecessary rewrites the keys to fit a length limit.
 */
package nz.org.telbero.engine.output;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.output.StructFlattener.LastMemberNamer;
import nz.org.telbero.engine.output.StructFlattener.StructMapping;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.TypeRegistry;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.engine.typexp.TypeBuilder;

class StructFlattenerTest {

    /**
     * value appears at three depths, so naming has repeats to resolve; loss is a nullable struct.
     */
    static final Struct STRUCT = (Struct) new TypeBuilder(new TypeRegistry()).build(
            "struct(value: integer, building: struct(value: floating, material: nullable(text)), loss: nullable(struct(value: text)))");

    private static List<String> keys(List<StructMapping> mappings) {
        return mappings.stream().map(StructMapping::getKey).toList();
    }

    @Test
    void flattensNestedMembersInOrder() {
        List<StructMapping> dotted = new StructFlattener().flatten(STRUCT);
        // Leaves come out depth-first in declaration order.
        assertEquals(List.of("value", "building.value", "building.material", "loss.value"), keys(dotted));
        assertEquals(Nullable.of(Types.TEXT), dotted.get(2).getType());
        // A leaf under a nullable struct keeps its own type, plain TEXT.
        assertSame(Types.TEXT, dotted.get(3).getType());

        // Repeated last names get _1 and _2 in the order they are met.
        assertEquals(List.of("value", "value_1", "material", "value_2"),
                keys(new StructFlattener().flatten(STRUCT, new LastMemberNamer())));

        Struct building = (Struct) STRUCT.getEntry("building").getType();
        Tuple tuple = new Tuple(STRUCT).set(STRUCT.getEntry("value"), 1L)
                .set(STRUCT.getEntry("building"), new Tuple(building).set(building.getEntry("value"), 2.5));
        assertEquals(2.5, dotted.get(1).getAccessExpression().evaluate(tuple));
        // loss is unset in the tuple, so reading loss.value throws.
        assertThrows(IllegalArgumentException.class, () -> dotted.get(3).getAccessExpression().evaluate(tuple));
    }

    @Test
    void shortensLongNamesAndNumbersDuplicates() {
        Struct struct = (Struct) new TypeBuilder(new TypeRegistry()).build(
                "struct(building: struct(material: text, materials: text), item12: struct(value: integer))");
        List<StructMapping> mappings = new StructFlattener().flatten(struct);
        new StructFlattener().shortenIfNecessary(mappings, 10);
        // With a limit of ten, parent names shrink to their initial plus digits, and the clashing
        // material and materials are cut and numbered 0 and 1.
        assertEquals(List.of("b.materia0", "b.materia1", "i12.value"), keys(mappings));
    }
}
