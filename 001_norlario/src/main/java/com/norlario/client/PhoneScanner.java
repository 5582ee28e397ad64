package com.norlario.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.pokedex.PokedexType;
import com.cobblemon.mod.common.pokedex.scanner.PokedexUsageContext;
import com.norlario.NorlaRio;
import com.norlario.RotomPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1268;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/** Integrates the native Cobblemon scanner into NorlaRio.
 *
 * <p>It uses Cobblemon's own focus, zoom and progress state. While active, it forwards the
 * use tick into Cobblemon so the scan still forms and locks.</p> */
public final class PhoneScanner {
    public static final class_304 SCAN=KeyBindingHelper.registerKeyBinding(new class_304(
            "key.norlario.scan", class_3675.class_307.field_1668, 88, "category.norlario"));
    private static boolean active;private static int ticks;

    static void register(){ClientTickEvents.START_CLIENT_TICK.register(PhoneScanner::tick);}
    public static boolean isActive(){return active;}

    static void tick(class_310 client){
        // Counts as held only when the key is down, no screen is open, the player passes the shown
        // checks and NorlaRio.holding is true.
        boolean down=SCAN.method_1434()&&(client.method_1569()||Boolean.getBoolean("norlario.preview"))&&
                client.field_1755==null&&client.field_1724!=null&&client.field_1724.method_5805()&&!client.field_1724.method_7325()&&
                NorlaRio.holding(client.field_1724);
        if(down){
            // If an item is already in use when the key goes down, the scan waits instead of
            // starting.
            if(!active&&client.field_1724.method_6115())return;
            if(!active){active=true;ticks=0;PokedexUsageContext context=CobblemonClient.INSTANCE.getPokedexUsageContext();
                // Resets Cobblemon's scanner state before switching its type and starting use.
                context.resetState(true);
                // Uses the main hand when it holds the phone, otherwise the other hand.
                context.setType(PokedexType.RED);client.field_1724.method_6019(NorlaRio.isPhone(client.field_1724.method_6047())?class_1268.field_5808:class_1268.field_5810);NorlaRioClient.request(RotomPayload.SCAN_START);}
            // Re-starts item use if it ended while the key is still held, so the scan keeps
            // ticking.
            if(!client.field_1724.method_6115())client.field_1724.method_6019(NorlaRio.isPhone(client.field_1724.method_6047())?class_1268.field_5808:class_1268.field_5810);
            PokedexUsageContext context=CobblemonClient.INSTANCE.getPokedexUsageContext();ticks++;
            // Until the scanning GUI opens, the tick count passed is held at 5 once reached. After
            // that, the real count is passed.
            context.useTick(client.field_1724,ticks>=5&&!context.getScanningGuiOpen()?5:ticks,true);
            PhoneScanOverlay.tick();
        }else if(active){
            // On release, overlay and scanner state are cleared before use stops.
            active=false;ticks=0;PhoneScanOverlay.clear();CobblemonClient.INSTANCE.getPokedexUsageContext().resetState(false);
            if(client.field_1724!=null){
                client.field_1724.method_6075();
                // Request 9 is sent only when a network handler exists.
                if(client.method_1562()!=null)NorlaRioClient.request(RotomPayload.SCAN_STOP);
            }
        }
    }

}
