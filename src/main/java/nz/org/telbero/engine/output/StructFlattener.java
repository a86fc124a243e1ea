/*
 * Turns a possibly nested struct type into a flat list of leaf mappings. Each mapping holds a
 * name, the leaf type and the member path with an access expression. Names come from a pluggable
 * Namer: by default the path keys joined with dots, or alternatively the leaf key made unique with
 * numeric suffixes. A deprecated pass can shorten names to a maximum length and renumber clashes
 * with one-digit suffixes.
 */
package nz.org.telbero.engine.output;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import nz.org.telbero.engine.expr.StructMemberAccessExpression;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Struct.StructMember;
import nz.org.telbero.engine.types.Type;

public class StructFlattener {

    /**
     * At most 10 clashing keys can be renumbered, since the suffixes 0 to 9 need only the single
     * character that shortening reserves.
     */
    private static final int FIRST_DOUBLE_DIGIT = 10;

    public  interface Namer {
        String name(List<StructMember> segments);
    }

    /**
     * For example, the path [address, street] becomes "address.street".
     */
    public static class DotSeparatedNamer implements Namer {
        @Override
        public String name(List<StructMember> segments) {
            return segments.stream()
                    .map(s -> s.getKey())
                    .collect(Collectors.joining(SEPARATOR));
        }
    }

    /**
     * Keeps state, so names stay unique only across calls on the same instance. For example, "id",
     * "id", "id" become "id", "id_1", "id_2": "id_1" is taken, so the pattern gives "id" and 2.
     * Unlike the dbf column naming, no length limit is applied.
     */
    public static class LastMemberNamer implements Namer {

        //e.g. "field_1", "field_2" etc
        private static final Pattern ORDINAL_PATTERN = Pattern.compile("(.+)_([0-9]+)");
        private final List<String> taken = new ArrayList<>();

        @Override
        public String name(List<StructMember> segments) {
            String name = segments.get(segments.size() - 1).getKey();
            while (taken.contains(name)) {
                int ord;
                Matcher matcher = ORDINAL_PATTERN.matcher(name);
                if (matcher.find()) {
                    ord = Integer.parseInt(matcher.group(2)) + 1;
                    name = matcher.group(1);
                } else {
                    ord = 1;
                }
                name = name + "_" + ord;
            }
            taken.add(name);
            return name;
        }
    }

    /**
     * Matches the trailing digits of a key, which shortenKey keeps.
     */
    private static final Pattern INDEXED_KEY_PATTERN = Pattern.compile("(\\d+)$");

    public static final String SEPARATOR = ".";

    public List<StructMapping> flatten(Struct struct) {
        return flatten(struct, new DotSeparatedNamer());
    }

    public List<StructMapping> flatten(Struct struct, Namer namer) {
        List<StructMapping> mappings = new ArrayList<>();
        flatten(mappings, struct, new ArrayList<>(), namer);
        return mappings;
    }

    /**
     * Descends depth-first in member order, and each branch gets its own copy of the path so
     * siblings don't share a list. Nullable is stripped before the struct check, so nullable
     * nested structs are also descended. A leaf keeps only its own nullability, not that of its
     * enclosing structs.
     */
    private void flatten(List<StructMapping> mappings, Struct struct, List<StructMember> segments, Namer namer) {
        struct.getMembers().forEach(member -> {
            boolean nullable = Nullable.is(member.getType());
            Type type = Nullable.strip(member.getType());
            Optional<Struct> sType = type.find(Struct.class);
            if (sType.isPresent()) {
                List<StructMember> mySegments = Lists.newArrayList(segments);
                mySegments.add(member);
                flatten(mappings, sType.get(), mySegments, namer);
            } else {
                List<StructMember> mySegments = Lists.newArrayList(segments);
                mySegments.add(member);
                mappings.add(new StructMapping(namer.name(mySegments), Nullable.ifTrue(nullable, type), mySegments));
            }
        });
    }

    /**
     * Attempts to modify all the names so they're less than or equal to maxLength characters long.
     *
     * We try and leave the leaf name intact as best we can, and turn surrounding names into single characters, such
     * as 'mybigthing.myotherthing.blah' becomes 'm.m.blah'
     */
    @Deprecated
    public void shortenIfNecessary(List<StructMapping> mappings, int maxLength) {
        // Rebuilds each over-length key from its path: every segment except the leaf goes through
        // shortenKey, and the result is then cut to maxLength.
        mappings.stream()
            .filter(m -> m.getKey().length() > maxLength)
            .forEach((m) -> {
                StringBuilder sb = new StringBuilder();
                List<StructMember> segments = m.getSegments();
                for (int i = 0; i < segments.size() - 1; i++) {
                    sb.append(shortenKey(segments.get(i).getKey())).append(SEPARATOR);
                }
                sb.append(segments.get(segments.size() - 1).getKey());

                String key = sb.toString();

                if (key.length() > maxLength) {
                    key = key.substring(0, maxLength);
                }
                m.setKey(key);
            });

        // suss out the duplicates
        for (StructMapping entry : mappings) {
            // Every group of equal keys, shortened or not, is renamed with suffixes 0, 1, and so
            // on. Keys at or over maxLength lose their last character first. With maxLength 8, two
            // "m.m.blah" keys become "m.m.bla0" and "m.m.bla1".
            List<StructMapping> dupes = mappings.stream()
                .filter(rhs -> rhs.getKey().equals(entry.getKey()))
                .collect(Collectors.toList());
            if (dupes.size() > 1) {
                if (dupes.size() > FIRST_DOUBLE_DIGIT) {
                    throw new IllegalArgumentException("too many duplicated field names after truncation, giving up");
                }
                int counter = 0;
                for (StructMapping dupe : dupes) {
                    String shortKey = dupe.getKey();

                    if (shortKey.length() >= maxLength) {
                        shortKey = shortKey.substring(0, maxLength - 1);
                    }
                    dupe.setKey(shortKey + Integer.toString(counter));
                    counter++;
                }
            }
        }
    }

    /**
     * Keeps the first character plus any trailing digits: "item12" becomes "i12", "name" becomes
     * "n", and an all-digit key such as "12" is returned unchanged.
     */
    String shortenKey(String key) {
        Matcher m = INDEXED_KEY_PATTERN.matcher(key);
        if (m.find()) {
            String index = m.group();
            if (key.equals(index)) {
                return key;
            } else {
                return key.substring(0, 1) + index;
            }
        } else {
            return key.substring(0, 1);
        }
    }

    /**
     * The path and access expression are fixed at construction; only the key can change later,
     * through StructFlattener.
     */
    public static class StructMapping {
        private final Type type;
        private final List<StructMember> segments;
        private final StructMemberAccessExpression accessExpression;
        private String key;

        public StructMapping(String key, Type type, List<StructMember> segments) {
            this.key = key;
            this.type = type;
            this.segments = segments;
            this.accessExpression = new StructMemberAccessExpression(false, segments);
        }

        public Type getType() {
            return type;
        }

        public List<StructMember> getSegments() {
            return segments;
        }

        public StructMemberAccessExpression getAccessExpression() {
            return accessExpression;
        }

        public String getKey() {
            return key;
        }

        /**
         * Private, so only the enclosing StructFlattener can rename a mapping.
         */
        private void setKey(String key) {
            this.key = key;
        }
    }




}
