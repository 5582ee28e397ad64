// Stand-in for Emojiful's emoji category: a named group of emojis in its picker.
package com.hrznstudio.emojiful.api;

public record EmojiCategory(String name) {
}
