/*
 * Defines record types made through StructBuilder, which keeps members in insertion order and
 * notes each key added again. buildOr turns those notes into one error problem per repeat.
 * Otherwise it numbers the members 0, 1, 2 in that order and indexes them by key for getEntry.
 * Equality compares only the member list.
 */
package nz.org.telbero.engine.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Value;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ResultOrProblems;

/**
 * A record type: named members in order. Its values are {@link Tuple}s, whose index i holds
 * member i.
 */
@EqualsAndHashCode(of = "members")
public final class Struct implements Type {

    @Value
    public static class StructMember {
        String key;
        Type type;
        int index;
    }

    public static class StructBuilder {
        private final Map<String, Type> members;
        private final List<String> repeated = new ArrayList<>();

        public StructBuilder() {
            this(8);
        }

        public StructBuilder(int expectedSize) {
            // Doubles the expected size for the initial capacity, so that many entries fit under
            // the default load factor without rehashing.
            members = new LinkedHashMap<>(expectedSize * 2);
        }

        public StructBuilder add(String key, Type type) {
            // The first type given for a key is kept and a later one is dropped with the key
            // noted, e.g. adding a, b, a leaves members a and b and notes a once.
            if (members.putIfAbsent(key, type) != null) {
                repeated.add(key);
            }
            return this;
        }

        /**
         * Fails when a key was added twice.
         */
        public ResultOrProblems<Struct> buildOr() {
            if (!repeated.isEmpty()) {
                return ResultOrProblems.failed(repeated.stream()
                        .map(k -> Problem.error("Struct member '%s' is declared more than once", k)).toList());
            }
            return ResultOrProblems.of(new Struct(members));
        }

        public Struct build() {
            // Calls get even when keys repeated; use buildOr to receive the problems instead.
            return buildOr().get();
        }
    }

    private final List<StructMember> members = new ArrayList<>();
    private final Map<String, StructMember> byKey = new LinkedHashMap<>();

    private Struct(Map<String, Type> memberTypes) {
        memberTypes.forEach((key, type) -> {
            // The index is the list size before the add, so it equals the member's position in
            // members.
            StructMember member = new StructMember(key, type, members.size());
            members.add(member);
            byKey.put(key, member);
        });
    }

    public static StructBuilder builder() {
        return new StructBuilder();
    }

    public List<StructMember> getMembers() {
        return members;
    }

    public List<String> getMemberKeys() {
        // Returns a fresh list, so changing it does not change the struct.
        return new ArrayList<>(byKey.keySet());
    }

    /**
     * The member with the key, or null.
     */
    public StructMember getEntry(String key) {
        return byKey.get(key);
    }

    public int size() {
        return members.size();
    }

    @Override
    public Class<?> internalType() {
        return Tuple.class;
    }

    @Override
    public String toString() {
        return members.stream().map(m -> m.getKey() + ": " + m.getType()).collect(Collectors.joining(", ", "struct(", ")"));
    }
}
