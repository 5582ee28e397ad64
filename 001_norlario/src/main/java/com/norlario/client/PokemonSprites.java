/*
 * Picks a flat sprite texture for a Pokemon entity and draws it as a map icon. Each resource
 * reload rebuilds lookup tables from the resolver JSONs under bedrock/pokemon/resolvers, the
 * norlario sprite inventory and the override files. resolve builds a Key from the entity's exposed
 * species, form, aspects, shininess and gender. It then corrects regional aspects against the
 * rendered texture and caches the result of select. select tries explicit overrides first, then
 * matches normalized name tokens against sprite filenames. draw scales and blits the chosen
 * region, and audit writes CSV coverage reports.
 */
package com.norlario.client;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_332;

import org.slf4j.LoggerFactory;

public final class PokemonSprites implements SimpleSynchronousResourceReloadListener {
	public static final PokemonSprites INSTANCE = new PokemonSprites();
	/**
	 * tokens come from the filename part after the four-digit dex prefix and before the
	 * four-character extension.
	 */
	private record Sprite(class_2960 texture, Set<String> tokens) {}
	/**
	 * Every field takes part in equality, so the whole record serves as the cache key; its sets
	 * are immutable copies, so a key cannot change after insertion.
	 */
	private record Key(String species,int dex,String form,String standard,Set<String> standardAspects,Set<String> formAspects,Set<String> aspects,boolean shiny,String gender) {}
	private record SpriteOverride(String species,String form,Set<String> aspects,Boolean shiny,String gender,class_2960 texture) {}
	/**
	 * order comes from the resolver file, file is that file's id, and index is the variation's
	 * position in its array; all three give a stable sort.
	 */
	private record TextureChoice(int order,String file,int index,Set<String> aspects) {}

	/**
	 * Sprites grouped by dex number, in inventory order, which decides ties in select.
	 */
	private final Map<Integer,List<Sprite>> sprites=new HashMap<>();
	/**
	 * select returns no inventory sprite when the key's species id differs from the one stored for
	 * its dex.
	 */
	private final Map<Integer,String> species=new HashMap<>();
	/**
	 * Standard aspects from the inventory; their tokens may appear as extra tokens on a chosen
	 * sprite.
	 */
	private final Map<Integer,Set<String>> baseAspects=new HashMap<>();
	/**
	 * Feature defaults never add wanted tokens, but their tokens are tolerated as extras; audit
	 * also adds them to every aspect set.
	 */
	private final Map<Integer,Set<String>> featureDefaults=new HashMap<>();
	/**
	 * An aspect listed here is ignored unless some resolver variation of the species names it.
	 */
	private final Map<Integer,Set<String>> nonVisualAspects=new HashMap<>();
	private final Map<String,Set<String>> visualAspects=new HashMap<>();
	private final Map<String,List<TextureChoice>> textureSelectors=new HashMap<>();
	private final Map<String,List<Set<String>>> visualSelectors=new HashMap<>();
	/**
	 * Source box as x0, y0, x1, y1 inside the 68x56 sheet, keyed by the full texture id.
	 */
	private final Map<class_2960,int[]> bounds=new HashMap<>();
	private static final Set<String> REGIONS=Set.of("alola","galar","hisui","paldea");
	/**
	 * Per species, maps each variation texture to the region tokens of the variations using it; a
	 * texture used only by non-regional variations maps to an empty set.
	 */
	private final Map<String,Map<class_2960,Set<String>>> regionalTextures=new HashMap<>();
	private long rendered;
	/**
	 * Kept in file order; explicitOverride scans from the end, so later entries win.
	 */
	private final List<SpriteOverride> overrides=new ArrayList<>();
	// access-ordered LRU cache of resolved sprites
	private final Map<Key,Optional<class_2960>> cache=new LinkedHashMap<>(256,0.75F,true){
		// With access order enabled, lookups refresh an entry, and the least recently used one is
		// dropped once there are more than 4096. Empty results are cached as well.
		@Override protected boolean removeEldestEntry(Map.Entry<Key,Optional<class_2960>> eldest){return size()>4096;}
	};
	/**
	 * Aspects in this set never add tokens to the wanted set.
	 */
	private static final Set<String> BENIGN=Set.of("male","female","m","f","genderless","shiny","not-shiny","non-shiny","normal","standard","ordinary","alpha","not-alpha","non-alpha","claw-left","claw-right");

	@Override public class_2960 getFabricId(){return class_2960.method_60655("norlario","pokemon_sprites");}
	@Override public void method_14491(class_3300 resources){
		// Every table and the cache are emptied first, so a section that fails below leaves its
		// tables empty rather than holding stale data.
		sprites.clear(); species.clear(); overrides.clear(); cache.clear(); baseAspects.clear(); featureDefaults.clear(); bounds.clear(); regionalTextures.clear(); nonVisualAspects.clear(); visualAspects.clear(); textureSelectors.clear(); visualSelectors.clear(); PokemonPortraits.clear();
		// index advances for every variation, so a TextureChoice index is the position in the
		// array. Region tokens come from normalized aspect tokens intersected with REGIONS. A
		// malformed file is logged at debug level and skipped without stopping the others.
		resources.method_14488("bedrock/pokemon/resolvers",id->id.method_12832().endsWith(".json")).forEach((id,resource)->{try(var reader=resource.method_43039()){JsonObject o=JsonParser.parseReader(reader).getAsJsonObject();if(!o.has("species")||!o.has("variations"))return;String sp=o.get("species").getAsString();int order=o.has("order")?o.get("order").getAsInt():0;int index=0;for(JsonElement el:o.getAsJsonArray("variations")){JsonObject v=el.getAsJsonObject();int slot=index++;if(v.has("aspects"))v.getAsJsonArray("aspects").forEach(a->visualAspects.computeIfAbsent(sp,x->new HashSet<>()).add(a.getAsString()));if(v.has("aspects")){Set<String> req=new HashSet<>();v.getAsJsonArray("aspects").forEach(a->req.add(a.getAsString()));visualSelectors.computeIfAbsent(sp,x->new ArrayList<>()).add(Set.copyOf(req));}if(v.has("texture")&&v.has("aspects")){Set<String> req=new HashSet<>();v.getAsJsonArray("aspects").forEach(a->req.add(a.getAsString()));textureSelectors.computeIfAbsent(sp,x->new ArrayList<>()).add(new TextureChoice(order,id.toString(),slot,Set.copyOf(req)));}if(v.has("texture")&&v.get("texture").isJsonPrimitive()){Set<String> req=new HashSet<>();if(v.has("aspects"))v.getAsJsonArray("aspects").forEach(a->req.addAll(tokens(a.getAsString())));req.retainAll(REGIONS);regionalTextures.computeIfAbsent(sp,x->new HashMap<>()).computeIfAbsent(class_2960.method_60654(v.get("texture").getAsString()),t->new HashSet<>()).addAll(req);}}}catch(Exception ex){LoggerFactory.getLogger("norlario").debug("Cannot inspect visual definition {}",id,ex);}});
		// After sorting, the last choice that matches in select is the one with the highest order,
		// then file, then index.
		textureSelectors.values().forEach(l->l.sort(Comparator.comparingInt(TextureChoice::order).thenComparing(TextureChoice::file).thenComparingInt(TextureChoice::index)));
		// For a name like 0025_alola.png, the dex is 25 and the suffix _alola gives tokens
		// {alola}. An exception abandons the rest of this file, but tables filled before it stay
		// loaded.
		try(var reader=new InputStreamReader(resources.open(class_2960.method_60655("norlario","pokemon_sprites.json")),StandardCharsets.UTF_8)){var o=JsonParser.parseReader(reader).getAsJsonObject();o.getAsJsonObject("species").entrySet().forEach(e->species.put(Integer.parseInt(e.getKey()),e.getValue().getAsString()));o.getAsJsonObject("standard_aspects").entrySet().forEach(e->{Set<String>a=new TreeSet<>();e.getValue().getAsJsonArray().forEach(x->a.add(x.getAsString()));baseAspects.put(Integer.parseInt(e.getKey()),Set.copyOf(a));});o.getAsJsonObject("feature_defaults").entrySet().forEach(e->{Set<String>a=new TreeSet<>();e.getValue().getAsJsonArray().forEach(x->a.add(x.getAsString()));featureDefaults.put(Integer.parseInt(e.getKey()),Set.copyOf(a));});o.getAsJsonObject("non_visual_aspects").entrySet().forEach(e->{Set<String>a=new TreeSet<>();e.getValue().getAsJsonArray().forEach(x->a.add(x.getAsString()));nonVisualAspects.put(Integer.parseInt(e.getKey()),Set.copyOf(a));});o.getAsJsonObject("bounds").entrySet().forEach(e->{int[]r=new int[4];for(int i=0;i<4;i++)r[i]=e.getValue().getAsJsonArray().get(i).getAsInt();bounds.put(class_2960.method_60655("norlario","textures/pokemon/"+e.getKey()),r);});for(JsonElement item:o.getAsJsonArray("sprites")){String name=item.getAsString();String suffix=name.substring(4,name.length()-4);sprites.computeIfAbsent(Integer.parseInt(name.substring(0,4)),k->new ArrayList<>()).add(new Sprite(class_2960.method_60655("norlario","textures/pokemon/"+name),tokens(suffix)));}}catch(Exception ex){LoggerFactory.getLogger("norlario").error("Cannot load Pokemon sprite inventory",ex);}
		// Entries whose texture has no resource are skipped. The catch wraps the whole loop, so
		// one bad entry also stops every later entry and file.
		try{for(class_3298 resource:resources.method_14489(class_2960.method_60655("norlario","pokemon_sprite_overrides.json")))try(var reader=new InputStreamReader(resource.method_14482(),StandardCharsets.UTF_8)){JsonArray a=JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("overrides");for(JsonElement el:a){JsonObject o=el.getAsJsonObject();Set<String>aspects=new TreeSet<>();if(o.has("aspects"))o.getAsJsonArray("aspects").forEach(v->aspects.add(v.getAsString()));var texture=class_2960.method_60654(o.get("texture").getAsString());if(resources.method_14486(texture).isEmpty())continue;overrides.add(new SpriteOverride(o.get("species").getAsString(),o.has("form")?o.get("form").getAsString():null,Set.copyOf(aspects),o.has("shiny")?o.get("shiny").getAsBoolean():null,o.has("gender")?o.get("gender").getAsString():null,texture));}}}catch(Exception ex){LoggerFactory.getLogger("norlario").warn("Invalid Pokemon sprite override",ex);}
	}

	/**
	 * For example, form Alola or aspect alolan both yield the requested region alola. Without a
	 * loaded world nothing resolves. If no variation uses the rendered texture, only overrides are
	 * tried and the result is not cached. If the texture lacks a requested region, the key falls
	 * back to the standard form, with region aspects replaced by the regions the texture does
	 * show.
	 */
	public Optional<class_2960> resolve(PokemonEntity entity){Species exposed=entity.getExposedSpecies();FormData form=entity.getExposedForm();Pokemon pokemon=entity.getPokemon();Key key=new Key(exposed.getResourceIdentifier().toString(),exposed.getNationalPokedexNumber(),form.getName(),exposed.getStandardForm().getName(),Set.copyOf(exposed.getStandardForm().getAspects()),Set.copyOf(form.getAspects()),Set.copyOf(entity.getExposedAspects()),pokemon.getShiny(),pokemon.getGender().name());
		// regional forms only count when the texture actually rendered shows that region
		Set<String> requestedRegions=new HashSet<>(tokens(key.form));key.aspects.forEach(a->requestedRegions.addAll(tokens(a)));requestedRegions.retainAll(REGIONS);if(!requestedRegions.isEmpty()){var client=class_310.method_1551();if(client.field_1687==null)return Optional.empty();var rendered=client.method_1561().method_3953(entity).method_3931(entity);Set<String> visible=regionalTextures.getOrDefault(key.species,Map.of()).get(rendered);if(visible==null)return explicitOverride(key);if(!visible.containsAll(requestedRegions)){Set<String>aspects=new TreeSet<>(key.aspects);aspects.removeIf(a->tokens(a).stream().anyMatch(REGIONS::contains));aspects.addAll(visible);key=new Key(key.species,key.dex,key.standard,key.standard,key.standardAspects,key.standardAspects,Set.copyOf(aspects),key.shiny,key.gender);}}
		// The cache stores Optional.empty for misses too, so a failed lookup is not recomputed
		// until eviction or reload.
		return cache.computeIfAbsent(key,this::select);
	}

	/**
	 * A null form, shiny or gender acts as a wildcard, and the override's aspects must be a subset
	 * of the key's. Species must match exactly, while form and gender ignore case.
	 */
	private Optional<class_2960> explicitOverride(Key key){for(int index=overrides.size()-1;index>=0;index--){SpriteOverride override=overrides.get(index);if(!override.species.equals(key.species)||override.form!=null&&!override.form.equalsIgnoreCase(key.form)||!key.aspects.containsAll(override.aspects)||override.shiny!=null&&override.shiny!=key.shiny||override.gender!=null&&!override.gender.equalsIgnoreCase(key.gender))continue;return Optional.of(override.texture);}return Optional.empty();}

	/**
	 * Shiny keys, and keys whose species does not own the dex entry, get no inventory sprite.
	 * wanted starts as the form's tokens minus the standard form's tokens, or empty for forms
	 * ending in -bias; for example, form galar with standard normal gives {galar}. For an aspect
	 * to add tokens, it must be form-specific or active in the last matching texture selector or
	 * in any visual selector. Its tokens must also fit some sprite compatible with the current
	 * wanted set, and it must pass the non-visual, feature-default and region-bias filters.
	 */
	private Optional<class_2960> select(Key key){var explicit=explicitOverride(key);if(explicit.isPresent())return explicit;if(key.shiny||!key.species.equals(species.get(key.dex)))return Optional.empty();Set<String> available=new HashSet<>();for(Sprite s:sprites.getOrDefault(key.dex,List.of()))available.addAll(s.tokens);Set<String> activeTextureAspects=new HashSet<>();for(TextureChoice choice:textureSelectors.getOrDefault(key.species,List.of()))if(key.aspects.containsAll(choice.aspects)){activeTextureAspects.clear();activeTextureAspects.addAll(choice.aspects);}Set<String> wanted=new HashSet<>(key.form.toLowerCase(Locale.ROOT).endsWith("-bias")?Set.of():tokens(key.form));wanted.removeAll(tokens(key.standard));Set<String> compatible=new HashSet<>();for(Sprite s:sprites.getOrDefault(key.dex,List.of()))if(s.tokens.containsAll(wanted))compatible.addAll(s.tokens);Set<String> activeVisualAspects=new HashSet<>();for(Set<String> selector:visualSelectors.getOrDefault(key.species,List.of()))if(key.aspects.containsAll(selector))activeVisualAspects.addAll(selector);for(String aspect:key.aspects){if(!BENIGN.contains(aspect)&&!key.standardAspects.contains(aspect)&&(key.formAspects.contains(aspect)||activeTextureAspects.contains(aspect)&&(wanted.isEmpty()||compatible.containsAll(tokens(aspect)))||(activeVisualAspects.contains(aspect)&&compatible.containsAll(tokens(aspect))))&&(!nonVisualAspects.getOrDefault(key.dex,Set.of()).contains(aspect)||visualAspects.getOrDefault(key.species,Set.of()).contains(aspect))&&!featureDefaults.getOrDefault(key.dex,Set.of()).contains(aspect)&&!aspect.startsWith("region-bias-"))wanted.addAll(tokens(aspect));}
		// Next, the generic tokens are dropped and the species fixes below are applied. Outside
		// dex 201, a wanted f or m that contradicts the gender yields no sprite, and then both are
		// dropped. Defaults collect the tokens of the standard form, standard aspects, base
		// aspects and feature defaults. Any wanted token that no sprite of the dex carries ends
		// the search empty.
		wanted.removeAll(Set.of("normal","standard","ordinary"));
		// dex 849: gigantamax sprite does not distinguish amped/lowkey
		if(key.dex==849&&wanted.contains("gmax"))wanted.removeAll(Set.of("amped","lowkey"));
		// dex 774: meteor form or the colored core aspect
		if(key.dex==774){wanted.remove("core");if(tokens(key.form).contains("meteor")){wanted.clear();wanted.add("meteor");}else{for(String aspect:key.aspects)if(aspect.endsWith("-core"))wanted.addAll(tokens(aspect));}}
		// dex 201: "f"/"m" are letter forms, not genders
		String gender=key.gender.equals("FEMALE")?"f":key.gender.equals("MALE")?"m":"";boolean letterForms=key.dex==201;if(!letterForms){if(wanted.contains("f")&&!gender.equals("f")||wanted.contains("m")&&!gender.equals("m"))return Optional.empty();wanted.remove("f");wanted.remove("m");}Set<String> defaults=new HashSet<>(tokens(key.standard));key.standardAspects.forEach(a->defaults.addAll(tokens(a)));baseAspects.getOrDefault(key.dex,Set.of()).forEach(a->defaults.addAll(tokens(a)));featureDefaults.getOrDefault(key.dex,Set.of()).forEach(a->defaults.addAll(tokens(a)));if(wanted.stream().anyMatch(t->!available.contains(t)))return Optional.empty();
		// A sprite qualifies when its tokens, ignoring m and f outside dex 201, cover every wanted
		// token, any extra tokens are defaults, and any gender marker agrees. The score is tokens
		// times 10, plus 2 for a matching gender. For a female with wanted {galar}, galar scores
		// 10 and galar-f scores 12. Strict comparison keeps the earlier sprite on ties.
		class_2960 best=null;int score=-1;for(Sprite s:sprites.getOrDefault(key.dex,List.of())){Set<String> parts=new HashSet<>(s.tokens);if(!letterForms){parts.remove("m");parts.remove("f");}if(!parts.containsAll(wanted))continue;Set<String> extra=new HashSet<>(parts);extra.removeAll(wanted);if(!extra.isEmpty()&&!defaults.containsAll(extra))continue;if(!letterForms&&(s.tokens.contains("f")&&!gender.equals("f")||s.tokens.contains("m")&&!gender.equals("m")))continue;int currentScore=parts.size()*10+(!letterForms&&s.tokens.contains(gender)&&!gender.isEmpty()?2:0);if(currentScore>score){score=currentScore;best=s.texture;}}
		// A null best means nothing qualified, and draw then reports false.
		return Optional.ofNullable(best);
	}

	/**
	 * Replacements run in order, and the order matters: female becomes f before male becomes m,
	 * and single_strike turns into single-strike before becoming single. One listed prefix is
	 * stripped, then any trailing run of listed suffixes. For example, galarian-form becomes
	 * galar-form, then galar, giving {galar}. The rest splits on non-alphanumerics, and an empty
	 * input yields an empty set.
	 */
	static Set<String> tokens(String value){String form=value.toLowerCase(Locale.ROOT).replace("alolan","alola").replace("galarian","galar").replace("hisuian","hisui").replace("paldean","paldea").replace("female","f").replace("male","m").replace("megax","mega-x").replace("megay","mega-y").replace("gigantamax","gmax").replace("pom-pom","pompom").replace("pom_pom","pompom").replace("pa'u","pau").replace("low-key","lowkey").replace("low_key","lowkey").replace("single_strike","single-strike").replace("rapid_strike","rapid-strike").replace("bluestriped","blue").replace("whitestriped","white").replace("single-strike","single").replace("rapid-strike","rapid").replace("squawkabilly-color-gray","squawkabilly-color-white").replace("redstriped","red").replace("heartflame","hearthflame").replace("icy-snow","icysnow").replace("icy snow","icysnow").replace("high-plains","highplains").replace("high plains","highplains").replace("poke-ball","pokeball").replace("full_belly","fullbelly").replace("full-belly","fullbelly").replace("original-color","original").replace("caramel-swirl","caramelswirl").replace("caramel_swirl","caramelswirl").replace("ruby-swirl","rubyswirl").replace("ruby_swirl","rubyswirl").replace("rainbow-swirl","rainbow").replace("rainbow_swirl","rainbow").replace("cream-","").replace("decoration-","").replace("f10pct","10").replace("f50pct","50").replace("la-reine","reine").replace("la_reine","reine").replace("la reine","reine").replace("-striped","").replace("_face","").replace("-face","").replaceAll("^(?:vivillon-wings-|flower-|character-|pumpkin-size-|squawkabilly-color-|maushold-family-|tatsugiri-texture-)","").replaceAll("(?:-appliance|-mode|-pattern|-cloak|-breed|-mask|-style|-forme|-form|-size|-drive|-core|-sea|-flower|-memory|-percent|-cape|-trim|-plate|-rider|-strike|-fusion|-cream|-segment|-wings|-mane)+$","");Set<String> result=new TreeSet<>();for(String part:form.split("[^a-z0-9]+"))if(!part.isEmpty())result.add(part);return Set.copyOf(result);}

	/**
	 * The icon side is size times 2.4, clamped to 12 to 23, times the preference scale, divided by
	 * the box's longer side. For example, size 5 with scale 1 on the default 68x56 box gives a
	 * scale of 12/68, so the icon is 12 by about 9.9 and centered on x, y. The alpha is applied as
	 * shader color and reset afterwards. Only successful draws are counted.
	 */
	public boolean draw(class_332 graphics,PokemonEntity entity,float x,float y,float size,int alpha){Optional<class_2960> texture=resolve(entity);if(texture.isEmpty())return false;int[] box=bounds.getOrDefault(texture.get(),new int[]{0,0,68,56});int regionWidth=box[2]-box[0],regionHeight=box[3]-box[1];float scale=Math.max(12F,Math.min(23F,size*2.4F))*MapPreferences.iconScale()/Math.max(regionWidth,regionHeight);float width=regionWidth*scale,height=regionHeight*scale;RenderSystem.enableBlend();RenderSystem.defaultBlendFunc();RenderSystem.setShaderColor(1F,1F,1F,alpha/255F);graphics.method_51448().method_22903();graphics.method_51448().method_46416(x-width/2,y-height/2,0);graphics.method_51448().method_22905(scale,scale,1);graphics.method_25290(texture.get(),0,0,box[0],box[1],box[2]-box[0],box[3]-box[1],68,56);graphics.method_51448().method_22909();graphics.method_51452();RenderSystem.setShaderColor(1F,1F,1F,1F);RenderSystem.disableBlend();rendered++;return true;}

	/**
	 * Diagnostic counters: current cache size and total successful draws.
	 */
	public int cachedEntries(){return cache.size();}public long renderedSprites(){return rendered;}
	/**
	 * Covers each species' standard form plus its forms, deduplicated in order, for both MALE and
	 * FEMALE, always non-shiny. It calls select directly, bypassing the cache and the regional
	 * check. Rows without a sprite go to both files, and a write failure is rethrown unchecked.
	 */
	void audit(Path destination){List<String> rows=new ArrayList<>(),missing=new ArrayList<>();String header="dex,species,form,gender,aspects,sprite,status";rows.add(header);missing.add(header);for(Species sp:PokemonSpecies.getSpecies()){Set<FormData> forms=new LinkedHashSet<>();forms.add(sp.getStandardForm());forms.addAll(sp.getForms());for(FormData form:forms)for(String gender:List.of("MALE","FEMALE")){Set<String> aspects=new TreeSet<>(form.getAspects());aspects.add(gender.toLowerCase(Locale.ROOT));aspects.addAll(featureDefaults.getOrDefault(sp.getNationalPokedexNumber(),Set.of()));Key key=new Key(sp.getResourceIdentifier().toString(),sp.getNationalPokedexNumber(),form.getName(),sp.getStandardForm().getName(),Set.copyOf(sp.getStandardForm().getAspects()),Set.copyOf(form.getAspects()),Set.copyOf(aspects),false,gender);var resolved=select(key);String row=sp.getNationalPokedexNumber()+","+csv(key.species)+","+csv(key.form)+","+gender+","+csv(String.join(";",aspects))+","+csv(resolved.map(class_2960::toString).orElse(""))+","+(resolved.isPresent()?"available":"native-portrait");rows.add(row);if(resolved.isEmpty())missing.add(row);}}try{Files.createDirectories(destination);Files.write(destination.resolve("runtime-sprite-coverage.csv"),rows,StandardCharsets.UTF_8);Files.write(destination.resolve("missing-runtime-forms.csv"),missing,StandardCharsets.UTF_8);}catch(IOException error){throw new RuntimeException(error);}}
	/**
	 * Quotes a field and doubles inner quotes, so a"b becomes "a""b".
	 */
	private static String csv(String value){return '"'+value.replace("\"","\"\"")+'"';}
}
