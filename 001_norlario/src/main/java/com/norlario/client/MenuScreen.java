/*
 * Draws a three-by-two grid of six menu tiles over the phone background and sends a click on each
 * tile to a section of the phone. Invisible buttons made in init take the clicks. Render redraws
 * the tiles itself from the same grid formula and eases a per-tile hover lift that raises, tilts
 * and enlarges the tile under the mouse. Tiles 0 and 1 open the community screen, and the others
 * send a request payload. Unless built as already visible, a fading veil covers the tiles for 450
 * ms after opening.
 */
package com.norlario.client;

import com.norlario.RotomPayload;

import net.minecraft.class_1144;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_7833;

public final class MenuScreen extends PhoneScreen {
    private final long opened=System.nanoTime();
    private final boolean alreadyVisible;
    /**
     * Hover amount per tile, from 0 to 1, indexed like KEYS and eased each frame in render.
     */
    private final float[] lift=new float[6];
    private long lastFrame=System.nanoTime();
    private static final String[] KEYS={"social","trades","pokedex","heal","map","pc"},ICONS={"social","intercambio","pokedex","heal_machine","mapa","pc"};
    private static final String[] COLORS={"azul","rojo","morado","verde","amarillo","celeste"};
    /**
     * Width-to-height ratio of each icon, in KEYS order, used to fit the icon inside a 76-unit
     * box.
     */
    private static final double[] RATIOS={1,1,1.5,1.1109243697478992,1,0.5785324439053973};
    public MenuScreen(){this(false);}
    public MenuScreen(boolean alreadyVisible) {
        super("norlario.menu");
        this.alreadyVisible = alreadyVisible;
    }
    @Override protected void method_25426(){
        super.method_25426();
        for(int i=0;i<6;i++){
            // Column is i%3 and row is i/3, so for example i=4 gives x=104+183=287 and
            // y=145+153=298; the button is the 126-unit square inset 12 units into the tile.
            int index=i,x=104+(i%3)*183,y=145+(i/3)*153;
            method_37063(new class_4185(sx(x+12),sy(y+12),ss(126),ss(126),class_2561.method_43471("norlario."+KEYS[i]),b->activate(index),s->s.get()){
                // The empty draw and silent click-sound overrides leave these buttons as click
                // areas only, because the visible tile is painted in render.
                @Override protected void method_48579(class_332 context,int mouseX,int mouseY,float delta){}
                @Override public void method_25354(class_1144 soundManager){}
            });
        }
    }
    private void activate(int index){
        // Index 0 opens the community screen with false and index 1 with true, returning before
        // any request is sent.
        if(index<2){PhoneAudio.enterSection();CommunityClient.open(index==1);return;}
        if(index==4)PhoneAudio.enterSection();
        // Pokedex, heal and PC (2, 3, 5) mark the phone closed without the close sound and shut
        // the screen before the request, while the map keeps the screen and plays the click.
        if(index!=4){PhoneAudio.handOff();field_22787.method_1507(null);}
        NorlaRioClient.request(index==2?RotomPayload.POKEDEX:index==3?RotomPayload.HEAL:index==4?RotomPayload.MAP:RotomPayload.PC);
    }
    @Override public void method_25394(class_332 context,int mouseX,int mouseY,float delta){
        art(context,"fondo"); header(context);
        // Frame-rate independent easing: blend is 1-e^(-12·dt) with dt capped at 0.1 s, so at 60
        // fps (dt≈0.0167) about 18% of the remaining gap closes each frame, and a long stall
        // closes at most about 70%.
        long now=System.nanoTime();float blend=(float)(1-Math.exp(-Math.min(.1,(now-lastFrame)/1_000_000_000D)*12));lastFrame=now;
        boolean soon=false;
        for(int i=0;i<6;i++){
            int x=104+(i%3)*183,y=145+(i/3)*153;
            // Same square as the button, so the hover lift matches the clickable area.
            boolean hovered=mouseX>=sx(x+12)&&mouseX<sx(x+138)&&mouseY>=sy(y+12)&&mouseY<sy(y+138);
            lift[i]+=((hovered?1:0)-lift[i])*blend;
            float k=lift[i];if(k>.01){
                context.method_25294(sx(x+14),sy(y+19),sx(x+136),sy(y+145),((int)(60*k)<<24)|0x031320);
                context.method_25294(sx(x+20),sy(y+25),sx(x+130),sy(y+144),((int)(55*k)<<24)|0x0006111d);
            }
            context.method_51452();
            // Moves the origin to the tile centre, lifts it by up to 5 scaled units and brings it
            // forward by k·30 in depth.
            double cx=sx(x+75),cy=sy(y+75);context.method_51448().method_22903();context.method_51448().method_22904(cx,cy-ss(5)*k,k*30);
            // Mouse offset from the centre is divided by 63 scaled units and clamped to ±1, giving
            // at most 5 degrees of tilt per axis and 2.5% growth at full lift; the final translate
            // back makes every transform pivot on the tile centre.
            float mx=Math.clamp((mouseX-sx(x+75))/(63*scale),-1,1),my=Math.clamp((mouseY-sy(y+75))/(63*scale),-1,1);context.method_51448().method_22907(class_7833.field_40714.rotationDegrees(-my*5*k));context.method_51448().method_22907(class_7833.field_40716.rotationDegrees(mx*5*k));context.method_51448().method_22905(1+.025f*k,1+.025f*k,1);context.method_51448().method_22904(-cx,-cy,0);
            image(context,COLORS[i]+"_marco",x,y,150,150);context.method_51448().method_46416(0,0,2);
            // The longer side stays 76: ratio 1.5 gives 76 by about 50.7, and ratio 0.5785 gives
            // about 44 by 76, centred at (x+75, y+61).
            double iw=76,ih=76;if(RATIOS[i]>1)ih=iw/RATIOS[i];else iw=ih*RATIOS[i]; image(context,ICONS[i],x+75-iw/2,y+61-ih/2,iw,ih);
            context.method_51448().method_46416(0,0,2);class_2561 label=class_2561.method_43471("norlario."+KEYS[i]);int tw=field_22793.method_30880(label.method_27661().method_10862(class_2583.field_24360.method_27704(FONT)).method_30937());
            // Label scale is 0.88 unless the text is wide, then 112/width, so a 140-unit label
            // draws at 0.8; Math.max(1,tw) keeps an empty label from dividing by zero.
            text(context,label,x+75,y+119,Math.min(.88f,112f/Math.max(1,tw)),-1,true);context.method_51452();context.method_51448().method_22909();
        }
        if(soon)context.method_51438(field_22793,class_2561.method_43471("norlario.soon"),mouseX,mouseY);
        // Alpha 200 fades linearly to 0 over 450 ms.
        float veil=alreadyVisible?0:Math.max(0,1-(System.nanoTime()-opened)/450_000_000f);
        if(veil>0)rect(context,82,105,560,350,((int)(200*veil)<<24)|0x001a3151);
    }
}
