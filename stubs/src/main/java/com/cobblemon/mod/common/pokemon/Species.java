// Stand-in for Cobblemon's Species: a species' id (cobblemon:<name>), national dex number, base HP and forms (the first is the standard one).
package com.cobblemon.mod.common.pokemon;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Species {
    private final String name;
    private final int nationalPokedexNumber;
    final int baseHp;
    private final List<FormData> forms;

    public Species(String name, int nationalPokedexNumber, int baseHp, List<FormData> forms) {
        this.name = name;
        this.nationalPokedexNumber = nationalPokedexNumber;
        this.baseHp = baseHp;
        this.forms = List.copyOf(forms);
    }

    public String getName() {
        return name;
    }

    /** Its name as the game shows it (translation key cobblemon.species.<name>.name). */
    public class_5250 getTranslatedName() {
        return class_2561.method_43471("cobblemon.species." + name + ".name");
    }

    public class_2960 getResourceIdentifier() {
        return class_2960.method_60655("cobblemon", name);
    }

    public int getNationalPokedexNumber() {
        return nationalPokedexNumber;
    }

    public FormData getStandardForm() {
        return forms.getFirst();
    }

    /** The forms besides the standard one. */
    public List<FormData> getForms() {
        return forms.subList(1, forms.size());
    }
}
