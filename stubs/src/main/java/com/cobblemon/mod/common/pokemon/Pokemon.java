// Stand-in for Cobblemon's Pokemon: one Pokémon's species, form, level, IVs, size, gender, shininess, owner and HP. IVs,
// size, gender and shininess are drawn at random when it is made (shiny at Cobblemon's default odds, 1 in 8192).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class Pokemon {
    private final Species species;
    private final FormData form;
    private int level = 1;
    private final IVs ivs = IVs.createRandomIVs();
    private SizeCategory sizeCategory = SizeCategory.values()[ThreadLocalRandom.current().nextInt(SizeCategory.values().length)];
    private Gender gender = ThreadLocalRandom.current().nextBoolean() ? Gender.MALE : Gender.FEMALE;
    private boolean shiny = ThreadLocalRandom.current().nextInt(8192) == 0;
    private UUID ownerUUID;
    private int currentHealth;

    public Pokemon(Species species) {
        this.species = species;
        this.form = species.getStandardForm();
        this.currentHealth = getMaxHealth();
    }

    public Species getSpecies() {
        return species;
    }

    public FormData getForm() {
        return form;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public IVs getIvs() {
        return ivs;
    }

    public SizeCategory getSizeCategory() {
        return sizeCategory;
    }

    public void setSizeCategory(SizeCategory sizeCategory) {
        this.sizeCategory = sizeCategory;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    /** The form's aspects plus the gender's and "shiny", as Cobblemon's species features add them. */
    public Set<String> getAspects() {
        Set<String> aspects = new LinkedHashSet<>(form.getAspects());
        if (gender != Gender.GENDERLESS) {
            aspects.add(gender.name().toLowerCase(Locale.ROOT));
        }
        if (shiny) {
            aspects.add("shiny");
        }
        return aspects;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    /** Wild while nobody owns it. */
    public boolean isWild() {
        return ownerUUID == null;
    }

    /** The HP stat: (2 * base + IV) * level / 100 + level + 10, no EVs. */
    public int getMaxHealth() {
        return (2 * species.baseHp + ivs.getOrDefault(Stats.HP)) * level / 100 + level + 10;
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    public void setCurrentHealth(int currentHealth) {
        this.currentHealth = Math.clamp(currentHealth, 0, getMaxHealth());
    }

    public void heal() {
        currentHealth = getMaxHealth();
    }
}
