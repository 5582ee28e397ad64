// Stand-in for Minecraft's Text (intermediary class_2561): chat and UI text, a content with a style and siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public interface class_2561 {
    class_7417 method_10851();

    class_2583 method_10866();

    List<class_2561> method_10855();

    /** Visits each piece of this text and its siblings with its style merged over {@code parent}. */
    default void visit(class_2583 parent, BiConsumer<class_2583, String> out) {
        class_2583 style = method_10866().method_27702(parent);
        out.accept(style, method_10851().asString());
        for (class_2561 sibling : method_10855()) sibling.visit(style, out);
    }

    default String getString() {
        StringBuilder text = new StringBuilder();
        visit(class_2583.field_24360, (style, piece) -> text.append(piece));
        return text.toString();
    }

    default class_5250 method_27661() {
        class_5250 copy = new class_5250(method_10851(), new ArrayList<>(), method_10866());
        copy.method_10855().addAll(method_10855());
        return copy;
    }

    default class_5481 method_30937() {
        List<class_2583> styles = new ArrayList<>();
        List<String> pieces = new ArrayList<>();
        visit(class_2583.field_24360, (style, piece) -> {
            styles.add(style);
            pieces.add(piece);
        });
        return visitor -> {
            for (int i = 0; i < pieces.size(); i++) {
                String piece = pieces.get(i);
                // Code points are handed over exactly as stored in this stub, whereas Minecraft's
                // Language.reorder also reads § formatting codes in the string and turns them into
                // style changes.
                for (int at = 0; at < piece.length(); ) {
                    int code = piece.codePointAt(at);
                    if (!visitor.accept(at, styles.get(i), code)) return false;
                    at += Character.charCount(code);
                }
            }
            return true;
        };
    }

    static class_5250 method_43470(String text) {
        return new class_5250(new class_8828(text), new ArrayList<>(), class_2583.field_24360);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key, new Object[0]), new ArrayList<>(), class_2583.field_24360);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, args), new ArrayList<>(), class_2583.field_24360);
    }

    static class_5250 method_43473() {
        return method_43470("");
    }
}
