// Stand-in for Minecraft's TagParser: reads SNBT, only what a /summon tag uses: compounds, quoted and plain
// strings, numbers (with their b s l f d suffixes), int arrays [I;...] and lists.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class TagParser {
    private static final SimpleCommandExceptionType EXPECTED_KEY = new SimpleCommandExceptionType(new LiteralMessage("Expected key"));
    private static final SimpleCommandExceptionType EXPECTED_VALUE = new SimpleCommandExceptionType(new LiteralMessage("Expected value"));
    private static final DynamicCommandExceptionType EXPECTED = new DynamicCommandExceptionType(c -> new LiteralMessage("Expected '" + c + "'"));
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final StringReader reader;

    public TagParser(StringReader reader) { this.reader = reader; }

    /** Reads one compound: {key:value,...}. */
    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = reader.readString();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw EXPECTED_KEY.createWithContext(reader);
            }
            expect(':');
            tag.put(key, readValue());
            if (!separator()) break;
        }
        expect('}');
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!reader.canRead()) throw EXPECTED_VALUE.createWithContext(reader);
        char c = reader.peek();
        if (c == '{') return readStruct();
        if (c == '[') return readList();
        if (c == '"' || c == '\'') return StringTag.valueOf(reader.readQuotedString());
        int start = reader.getCursor();
        String s = reader.readUnquotedString();
        if (s.isEmpty()) {
            reader.setCursor(start);
            throw EXPECTED_VALUE.createWithContext(reader);
        }
        return typed(s);
    }

    private static Tag typed(String s) {
        String body = s.substring(0, s.length() - 1);
        try {
            switch (Character.toLowerCase(s.charAt(s.length() - 1))) {
                case 'b': if (INT.matcher(body).matches()) return ByteTag.valueOf(Byte.parseByte(body)); break;
                case 's': if (INT.matcher(body).matches()) return ShortTag.valueOf(Short.parseShort(body)); break;
                case 'l': if (INT.matcher(body).matches()) return LongTag.valueOf(Long.parseLong(body)); break;
                case 'f': if (DECIMAL.matcher(body).matches()) return FloatTag.valueOf(Float.parseFloat(body)); break;
                case 'd': if (DECIMAL.matcher(body).matches()) return DoubleTag.valueOf(Double.parseDouble(body)); break;
                default: break;
            }
            // The words true and false stay strings here, while Minecraft's parser turns them into
            // the bytes 1 and 0.
            if (INT.matcher(s).matches()) return IntTag.valueOf(Integer.parseInt(s));
            // A number with no dot, such as 1e5 or 007, becomes a double here, while Minecraft's
            // parser needs a dot for an unsuffixed double and reads these as strings.
            if (DECIMAL.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(s));
        } catch (NumberFormatException outOfRange) {
            // read as a string, as the game does
        }
        return StringTag.valueOf(s);
    }

    /** [I;1,2,3] is an int array; any other [a,b,...] is a list. */
    private Tag readList() throws CommandSyntaxException {
        expect('[');
        // Here [B;...] and [L;...] fail with an expected ']' error, while Minecraft's parser reads
        // them as byte and long arrays.
        if (reader.getRemaining().startsWith("I;")) {
            reader.skip();
            reader.skip();
            List<Integer> ints = new ArrayList<>();
            skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                skipWhitespace();
                ints.add(reader.readInt());
                if (!separator()) break;
            }
            expect(']');
            return new IntArrayTag(ints.stream().mapToInt(Integer::intValue).toArray());
        }
        ListTag list = new ListTag();
        skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            // Values of mixed types go into one list here, while Minecraft's parser rejects a list
            // whose values differ in type.
            list.add(readValue());
            if (!separator()) break;
        }
        expect(']');
        return list;
    }

    /** Skips a comma and the whitespace around it; false when there is no comma. */
    private boolean separator() {
        skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) throw EXPECTED.createWithContext(reader, String.valueOf(c));
        reader.skip();
    }

    private void skipWhitespace() {
        while (reader.canRead() && Character.isWhitespace(reader.peek())) reader.skip();
    }
}
