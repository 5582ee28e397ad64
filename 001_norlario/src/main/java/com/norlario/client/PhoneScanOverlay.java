/*
 * Tracks one focused Pokémon while the phone scanner drives Cobblemon's scan GUI, and shows its
 * IVs in a panel beside the native scanner once the scan is complete. tick clears the state when
 * focus is lost or moves to another Pokémon, marks completion, and while complete sends a
 * ScanRequestPayload at most once per 650 ms. receive keeps a reply only for the current target,
 * and render draws a nine-slice frame cut from Cobblemon's info-frame texture. All state is
 * static, shared by these calls and wiped by clear.
 */
package com.norlario.client;

import com.cobblemon.mod.common.api.pokedex.PokedexLearnedInformation;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.CobblemonResources;
import com.cobblemon.mod.common.client.pokedex.PokedexScannerRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokedex.scanner.PokedexUsageContext;
import com.cobblemon.mod.common.pokedex.scanner.ScannableEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.norlario.ScanDetailsPayload;
import com.norlario.ScanRequestPayload;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Reuses Cobblemon's native scanner layout and info-frame art to show the scanned IVs. */
public final class PhoneScanOverlay {
    /**
     * Last accepted reply. target holds the tracked UUID, and requested holds the millisecond time
     * of the last request, where 0 makes the next request go out at once.
     */
    private static ScanDetailsPayload details;
    private static UUID target;
    private static boolean complete;
    private static long requested;
    private static final String[] KEYS={"hp","attack","defense","special_attack","special_defense","speed"};
    /**
     * ARGB text colour for each stat, in the same order as KEYS.
     */
    private static final int[] COLORS={-7803476,-27509,-7225345,-2055169,-8788510,-10370};

    public static void clear(){details=null;target=null;requested=0L;complete=false;}

    public static boolean isComplete(PokedexUsageContext context){
        ScannableEntity scannable=context.getScannableEntityInFocus();
        // True only when complete is set and the focused entity resolves to a Pokémon whose UUID
        // equals target.
        return complete&&scannable!=null&&scannable.resolveEntityScan() instanceof PokemonEntity pokemon&&pokemon.method_5667().equals(target);
    }

    /** Marks the scan complete once Cobblemon finishes scanning the tracked Pokémon of the given species. */
    public static void confirmed(PokedexUsageContext context, class_2960 species){
        // Completion needs every condition at once: scanner active, matching species, progress at
        // least 100, and the focused Pokémon being the tracked target.
        if(PhoneScanner.isActive()&&species.equals(context.getScannedSpecies())&&context.getScanningProgress()>=100&&
                context.getScannableEntityInFocus()!=null&&context.getScannableEntityInFocus().resolveEntityScan() instanceof PokemonEntity pokemon&&
                pokemon.method_5667().equals(target))complete=true;
    }
    public static ScanDetailsPayload currentDetails(){return details;}

    public static void receive(ScanDetailsPayload packet){
        // A reply for another entity, or one arriving before completion or after the scanner
        // stops, is dropped, so a late answer for an earlier target is never stored.
        if(PhoneScanner.isActive()&&complete&&packet.entityUuid().equals(target))details=packet;
    }

    static void tick(){
        PokedexUsageContext context=CobblemonClient.INSTANCE.getPokedexUsageContext();
        ScannableEntity scannable=context.getScannableEntityInFocus();
        // Closing the scan GUI or losing focus on a Pokémon wipes all state.
        if(!context.getScanningGuiOpen()||!(scannable!=null&&scannable.resolveEntityScan() instanceof PokemonEntity pokemon)){clear();return;}
        // A new target first clears everything, so completion and details never carry over, and
        // requested returns to 0 so the first request after completion is immediate.
        long now=System.currentTimeMillis();if(!pokemon.method_5667().equals(target)){clear();target=pokemon.method_5667();}
        // Also counts as complete when Cobblemon reports nothing new to learn and no species is
        // being scanned.
        if(context.getNewPokemonInfo()==PokedexLearnedInformation.NONE&&context.getScannedSpecies()==null)complete=true;
        // Sends the entity's network id and the zoom truncated to int; completed at time t,
        // requests then repeat at t+651 ms and so on while focus holds.
        if(complete&&now-requested>650){requested=now;ClientPlayNetworking.send(new ScanRequestPayload(pokemon.method_5628(),(int)context.getZoomLevel()));}
    }

    public static void render(class_332 graphics, PokedexUsageContext context, int left, int top){
        ScannableEntity scannable=context.getScannableEntityInFocus();
        if(!context.getScanningGuiOpen()||!isComplete(context)||!(scannable!=null&&scannable.resolveEntityScan() instanceof PokemonEntity pokemon))return;
        class_310 client=class_310.method_1551();
        int screenHeight=client.method_22683().method_4502();
        int width=92,height=100;
        // The panel goes left only for an owned Pokémon whose info frame 3 is not marked
        // available; Boolean.TRUE.equals treats a missing or null entry as not available.
        boolean leftSide=context.isPokemonInFocusOwned()&&!Boolean.TRUE.equals(context.getAvailableInfoFrames().get(3));
        float baseY=top+63;
        // Shrinks the 100-unit panel to fit below baseY with an 8-pixel margin, clamped to 0.3–1;
        // a 150-pixel screen with top 20 gives (150-83-8)/100 = 0.59.
        float frameScale=Math.min(1,Math.max(.3f,(screenHeight-baseY-8)/height));
        // Centres the scaled panel 74 pixels left or right of left.
        float baseX=left+(leftSide?-74:74)-width*frameScale/2f;
        nativeConnector(graphics,left+(leftSide?-120:28),top+25,leftSide);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(baseX,baseY,400);
        graphics.method_51448().method_22905(frameScale,frameScale,1);
        nativeFrame(graphics,width,height);

        // Only details whose UUID matches the Pokémon in focus are shown.
        ScanDetailsPayload data=details!=null&&details.entityUuid().equals(pokemon.method_5667())?details:null;
        draw(graphics,class_2561.method_43470("IVs:"),35,6,1,0xffe1f8ff,50);
        // Loading text appears until a matching reply arrives, and a reply that is not marked wild
        // shows the wild-only text instead of numbers.
        if(data==null){draw(graphics,class_2561.method_43471("norlario.scan.loading"),7,23,1,0xffabc6d7,78);}
        else if(!data.wild()){draw(graphics,class_2561.method_43471("norlario.scan.wild_only"),7,23,1,0xffabc6d7,78);}
        else{
            int[] values=data.ivs();
            // Rows are 12 units apart from y=23, with labels squeezed to 61 wide and values at
            // x=73 squeezed to 14 wide; values needs at least six entries.
            for(int i=0;i<6;i++){draw(graphics,class_2561.method_43471("norlario.stat."+KEYS[i]),7,23+i*12,1,COLORS[i],61);
                draw(graphics,class_2561.method_43470(Integer.toString(values[i])),73,23+i*12,1,COLORS[i],14);}
        }
        graphics.method_51448().method_22909();
    }

    private static void nativeConnector(class_332 graphics,int x,int y,boolean leftSide){
        class_2960 texture=PokedexScannerRenderer.Companion.infoFrameResource(leftSide,3);
        graphics.method_51452();graphics.method_51448().method_22903();graphics.method_51448().method_46416(x,y,400);
        RenderSystem.enableBlend();RenderSystem.defaultBlendFunc();
        // Copies the 92×38 connector strip at v=495 from a 92×550 texture sheet.
        graphics.method_25290(texture,0,0,0,495,92,38,92,550);RenderSystem.disableBlend();
        graphics.method_51448().method_22909();
    }

    private static void nativeFrame(class_332 graphics,int width,int height){
        class_2960 texture=PokedexScannerRenderer.Companion.infoFrameResource(true,1);
        // Nine-slice source: 3×3 corners, an 86-wide top and bottom strip, a 10-high side strip
        // and an 86×10 centre, all on a 120×200 sheet.
        int[] sx={0,3,89},sy={180,183,193},sw={3,86,3},sh={3,10,3};
        // Corners stay 3×3 and the middle stretches, so 92×100 gives an 86×94 centre.
        int[] dx={0,3,width-3},dy={0,3,height-3},dw={3,width-6,3},dh={3,height-6,3};
        graphics.method_51452();RenderSystem.enableBlend();RenderSystem.defaultBlendFunc();
        for(int row=0;row<3;row++)for(int column=0;column<3;column++)
            graphics.method_25293(texture,dx[column],dy[row],dw[column],dh[row],sx[column],sy[row],sw[column],sh[row],120,200);
        // Raises depth by one so text drawn afterwards sits above the frame.
        RenderSystem.disableBlend();graphics.method_51448().method_46416(0,0,1);
    }

    private static void draw(class_332 graphics,class_2561 text,int x,int y,float scale,int color,int maxWidth){
        class_310 client=class_310.method_1551();
        class_2561 bold=text.method_27661().method_10862(class_2583.field_24360.method_27704(CobblemonResources.INSTANCE.getDEFAULT_LARGE()).method_10982(true));
        // Shrinks the text to fit maxWidth but never draws it larger than scale.
        float fit=Math.min(scale,(float)maxWidth/Math.max(1,client.field_1772.method_27525(bold)));
        graphics.method_51448().method_22903();graphics.method_51448().method_46416(x,y,0);graphics.method_51448().method_22905(fit,fit,1);
        graphics.method_51439(client.field_1772,bold,0,0,color,true);graphics.method_51448().method_22909();
    }
}
