/*
 * Base for the phone screens. It maps a fixed 724×543 design canvas onto the window with one
 * uniform scale and centring offsets, and gives subclasses drawing helpers that take design units.
 * scale, left and top are set in init, so sx, sy, ss and every helper built on them are meaningful
 * only after it runs. It also draws the status bar and keeps the game unpaused. Closing goes
 * through PhoneAudio for the close sound.
 */
package com.norlario.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.norlario.community.CommunityTime;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

public abstract class PhoneScreen extends class_437 {
    public static final class_2960 FONT=class_2960.method_60655("norlario","ui");
    /**
     * Zero until init runs.
     */
    protected float scale;protected int left,top;
    protected PhoneScreen(String key){super(class_2561.method_43471(key));}

    @Override protected void method_25426(){
        CommunityFonts.prepare(field_22793);
        // The canvas fills at most 97% of the tighter axis; a 1920×1080 window gives min(2.652,
        // 1.989)·0.97 ≈ 1.929, so left = round((1920-1396.6)/2) = 262 and top =
        // round((1080-1047.5)/2) = 16.
        scale=Math.min(field_22789/724f,field_22790/543f)*.97f;
        left=Math.round((field_22789-724f*scale)/2f);top=Math.round((field_22790-543f*scale)/2f);
    }
    protected int sx(double x){return left+(int)Math.round(x*scale);}
    protected int sy(double y){return top+(int)Math.round(y*scale);}
    /**
     * At least 1 pixel, so tiny sizes never disappear at small scales.
     */
    protected int ss(double s){return Math.max(1,(int)Math.round(s*scale));}
    /**
     * Dims the whole window first, then stretches the art over the full canvas.
     */
    protected void art(class_332 context,String name){context.method_25294(0,0,field_22789,field_22790,0xa0081220);image(context,name,0,0,724,543);}
    protected void image(class_332 context,String name,double x,double y,double width,double height){
        RenderSystem.enableBlend();RenderSystem.defaultBlendFunc();
        // The texture size passed equals the drawn size, so the whole PNG stretches into the
        // scaled box.
        context.method_25290(class_2960.method_60655("norlario","textures/gui/"+name+".png"),sx(x),sy(y),0,0,ss(width),ss(height),ss(width),ss(height));
        RenderSystem.disableBlend();
    }
    protected void text(class_332 context,class_2561 raw,double x,double y,float requested,int color,boolean centered){
        class_5250 text=raw.method_27661().method_10862(class_2583.field_24360.method_27704(FONT));
        // The requested size is multiplied by scale, so text grows with the canvas.
        float value=requested*scale;context.method_51448().method_22903();context.method_51448().method_46416(sx(x),sy(y),0);
        context.method_51448().method_22905(value,value,1);class_5481 ordered=text.method_30937();
        // Centring offset is half the width in font units, which the pose scale then scales along
        // with the text.
        context.method_51430(field_22793,ordered,centered?-field_22793.method_30880(ordered)/2:0,0,color,false);
        context.method_51452();context.method_51448().method_22909();
    }
    protected void rect(class_332 context,double x,double y,double w,double h,int color){
        context.method_25294(sx(x),sy(y),sx(x+w),sy(y+h),color);
    }
    protected void clip(class_332 context,double x,double y,double w,double h){
        context.method_44379(sx(x),sy(y),sx(x+w),sy(y+h));
    }
    protected void header(class_332 context){header(context,1,1,1,1);}
    /** Draws the phone status bar: title, clock, signal icon and battery. */
    protected void header(class_332 context,float timeBrightness,float signalBrightness,float batteryLevel,float batteryBrightness){
        text(context,class_2561.method_43470("Smart Rotom"),362,122.4,1f,0xffdbf9ff,true);
        class_2561 time=class_2561.method_43469("norlario.time",CommunityTime.clock());
        float timeScale=.85f;
        text(context,time,98,126.7,timeScale,headerColor(0xffffffff,timeBrightness),false);
        // The shader colour tints the signal icon and is reset to white so later draws are not
        // tinted.
        context.method_51452();RenderSystem.setShaderColor(signalBrightness,signalBrightness,signalBrightness,1);image(context,"wifi",543,115,22,18);context.method_51452();RenderSystem.setShaderColor(1,1,1,1);
        // Battery geometry is in pixels; by centres the 14-unit body on design y 124.
        int bx=sx(573),bw=ss(27),bh=ss(14),by=sy(124)-bh/2,t=ss(1.5),pad=ss(1),gap=ss(2);
        context.method_25294(bx,by,bx+bw,by+bh,0xffc6f7ff);context.method_25294(bx+t,by+t,bx+bw-t,by+bh-t,0xff102e49);
        // The nub on the right is a third of the body height but at least 3 pixels.
        int nubHeight=Math.max(3,bh/3);int ny=by+(bh-nubHeight)/2;context.method_25294(bx+bw,ny,bx+bw+ss(2),ny+nubHeight,0xffc6f7ff);
        // Three equal cells share the inner width left after border, padding and two gaps, and cx0
        // centres any leftover pixels.
        int cell=Math.max(1,(bw-2*t-2*pad-2*gap)/3);int ch=Math.max(1,bh-2*t-2*pad);int cx0=bx+(bw-(3*cell+2*gap))/2,cy=by+(bh-ch)/2;
        // Each cell fills by batteryLevel·3−i, clamped to 0–1. For example, 0.5 gives full, half
        // and empty. Only completely filled cells ignore batteryBrightness.
        for(int i=0;i<3;i++){int w=Math.round(cell*Math.clamp(batteryLevel*3-i,0,1));if(w>0)context.method_25294(cx0+i*(cell+gap),cy,cx0+i*(cell+gap)+w,cy+ch,headerColor(0xff63f6af,batteryLevel*3>=i+1?1:batteryBrightness));}
    }
    /**
     * Scales each RGB channel and forces full alpha; 0xffffffff at 0.5 gives round(127.5) = 128
     * per channel, so 0xff808080.
     */
    private static int headerColor(int base,float multiplier){return 0xff000000|(Math.round(((base>>16)&255)*multiplier)<<16)|(Math.round(((base>>8)&255)*multiplier)<<8)|Math.round((base&255)*multiplier);}
    /**
     * The game keeps running while a phone screen is open.
     */
    @Override public boolean method_25421(){return false;}
    /**
     * PhoneAudio.close plays the close sound only when the phone is marked open.
     */
    @Override public void method_25419(){PhoneAudio.close();field_22787.method_1507(null);}
    /**
     * The default background is suppressed because art paints its own dim layer.
     */
    @Override public void method_25420(class_332 context,int mouseX,int mouseY,float delta){}
}
