// Small working replacement for Brigadier, written from the mod's calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {
}
