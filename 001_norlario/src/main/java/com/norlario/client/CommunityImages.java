/*
 * Caches rendered viewports of image files as registered textures keyed by file, centre, zoom and
 * rounded resolution. get() returns a cached view or starts a render on CommunityClient.work, with
 * at most three in flight. The worker decodes and crops through ImageTiles and encodes the result
 * as PNG bytes. Texture registration, cache insertion and eviction run on the client thread via
 * execute. Failed renders are held back for three seconds, and revision counts each new view
 * added.
 */
package com.norlario.client;

import com.norlario.community.ImageTiles;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.slf4j.LoggerFactory;

/** A small shared viewport cache with a few in-flight renders and a hard memory cap. */
public final class CommunityImages {
    /**
     * texture is the registered id; width and height are the rendered size; original and source
     * are the full image dimensions and the region that was shown.
     */
    public record Image(class_2960 texture, int width, int height, ImageTiles.Dimensions original, ImageTiles.Region source) {}
    public static long revision;
    /**
     * Access order makes iteration start at the least recently used view, which the eviction loop
     * removes first.
     */
    private static final Map<String,Image> cache=new LinkedHashMap<>(16,0.75F,true);
    private static final Set<String> pending=new HashSet<>();
    /**
     * Per-key earliest retry time in System.nanoTime() units, set after a failed render.
     */
    private static final Map<String,Long> retryAfter=new HashMap<>();

    private static String key(Path file,double u,double v,double zoom,int edge){
        // Round the edge up to 256-pixel steps, bounded to 512..3072.
        int resolution=Math.clamp(((edge+255)/256)*256,512,3072);
        // Example: edge 600 rounds to 768, edge 100 rises to 512 and edge 4000 is lowered to 3072;
        // u, v and zoom enter the key exactly, so slightly different values make separate entries.
        return file.toAbsolutePath()+":"+u+":"+v+":"+zoom+":"+resolution;
    }

    public static Image peek(Path file){return peek(file,.5,.5,1,512);}
    /**
     * Looks only in the cache and never starts a render.
     */
    public static Image peek(Path file,double u,double v,double zoom,int edge){
        return file==null?null:cache.get(key(file,u,v,zoom,edge));
    }

    public static Image get(Path file){return get(file,.5,.5,1,512);}
    public static Image get(Path file,double u,double v,double zoom){return get(file,u,v,zoom,512);}
    /**
     * Returns the cached view or null; on a miss it may start a render, so callers keep asking
     * until a view appears.
     */
    public static Image get(Path file,double u,double v,double zoom,int edge){
        if(file==null)return null;
        int resolution=Math.clamp(((edge+255)/256)*256,512,3072);
        String key=key(file,u,v,zoom,edge);
        Image hit=cache.get(key);
        if(hit!=null)return hit;
        // Nothing is started during the retry delay, while three renders are in flight, or when
        // this key is already pending.
        if(System.nanoTime()<retryAfter.getOrDefault(key,0L)||pending.size()>=3||!pending.add(key))return null;
        boolean queued=CommunityClient.work(()->{
            try{
                var dimensions=ImageTiles.dimensions(file);
                var source=ImageTiles.region(dimensions.width(),dimensions.height(),u,v,zoom);
                BufferedImage view=ImageTiles.view(file,u,v,zoom,resolution);
                var bytes=new ByteArrayOutputStream();
                ImageIO.write(view,"PNG",bytes);
                var image=class_1011.method_4309(new ByteArrayInputStream(bytes.toByteArray()));
                class_310.method_1551().execute(()->{
                    class_2960 id=class_2960.method_60655("norlario","community/view_"+UUID.randomUUID().toString().replace("-",""));
                    class_310.method_1551().method_1531().method_4616(id,new class_1043(image));
                    class_1044 texture=class_310.method_1551().method_1531().method_4619(id);
                    texture.method_4527(true,false);
                    texture.method_23207();
                    // Clamp sampling at the borders instead of wrapping around.
                    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_WRAP_S,GL12.GL_CLAMP_TO_EDGE);
                    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_WRAP_T,GL12.GL_CLAMP_TO_EDGE);
                    cache.put(key,new Image(id,image.method_4307(),image.method_4323(),dimensions,source));
                    revision++;pending.remove(key);
                    // Evicts while there are more than 12 views or their estimated size,
                    // width×height×4 bytes, exceeds 64 MiB (67,108,864 bytes); a 3072×3072 view
                    // alone is 37,748,736 bytes, so two of them exceed the cap. Each evicted
                    // texture is released through method_4615.
                    while(cache.size()>12||cache.values().stream().mapToLong(vw->(long)vw.width()*vw.height()*4).sum()>64L<<20){
                        var eldest=cache.keySet().iterator().next();
                        class_310.method_1551().method_1531().method_4615(cache.remove(eldest).texture());
                    }
                });
            }catch(Exception e){
                class_310.method_1551().execute(()->{pending.remove(key);
                    // The retry map is emptied at 128 entries to keep it bounded, which also lifts
                    // every waiting delay.
                    if(retryAfter.size()>=128)retryAfter.clear();
                    retryAfter.put(key,System.nanoTime()+3_000_000_000L);});
                LoggerFactory.getLogger("NorlaRio").debug("Image preview will retry",e);
            }
        });
        // A render the full queue refused is not pending, so a later call asks again.
        if(!queued)pending.remove(key);
        return null;
    }
}
