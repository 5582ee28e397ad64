/*
 * Sends a screenshot to the server in chunks and fetches published photos into a per-scope cache
 * under the run directory's norlario/public-cache. publish() validates the capture and opens an
 * upload. control() answers the server's photo_ack with the requested chunk and, on photo_ready,
 * caches the file locally and issues the publish query. Downloads start in fetch(), get their size
 * and hash through photo_meta, and are filled by receive(), which requests each next offset. Every
 * upload and request carries CommunityClient.generation, and messages from an older generation are
 * ignored.
 */
package com.norlario.client;

import com.google.gson.JsonObject;
import com.norlario.community.CommunityFiles;
import com.norlario.community.PhotoChunkPayload;
import com.norlario.community.PhotoTransfer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public final class CommunityPhotos {
    /**
     * The one active upload; generation ties it to the connection it started on.
     */
    private record Upload(UUID id,Path file,long size,String hash,String body,long generation){}
    private record Download(UUID photo,UUID transfer,boolean original,long generation){}
    private static Upload upload;
    /**
     * Open download files keyed by transfer id; entries exist only after photo_meta has arrived
     * for a request.
     */
    private static final Map<UUID,PhotoTransfer> downloads=new HashMap<>();
    private static final Map<UUID,Download> requested=new HashMap<>();
    /**
     * Keys are "photoId:true" for the original and "photoId:false" for the thumbnail, and they
     * guard against duplicate fetches.
     */
    private static final Set<String> fetching=ConcurrentHashMap.newKeySet();
    private static final Map<String,Double> downloadProgress=new ConcurrentHashMap<>();
    public static volatile boolean uploading;
    public static volatile double progress;
    public static volatile String published="";
    public static void publish(CommunityGallery.Capture capture,String text){
        CommunityClient.work(()->{
            // Only one upload may run at a time; the worker sees this as a failed job.
            if(upload!=null)throw new IOException("transfer_busy");
            Path original=CommunityGallery.validated(capture);UUID id=UUID.randomUUID();
            upload=new Upload(id,original,Files.size(original),CommunityFiles.digest(original),text,CommunityClient.generation);
            uploading=true;progress=0;published="";
            CommunityClient.send(CommunityFiles.object("op","photo_begin","id",id.toString(),"size",upload.size,"hash",upload.hash));
        });
    }
    static void control(JsonObject q)throws Exception{
        String op=CommunityFiles.str(q,"op");
        if(op.equals("photo_meta")){
            UUID id=UUID.fromString(CommunityFiles.str(q,"id"));
            Download request=requested.get(id);
            if(request==null||request.generation!=CommunityClient.generation||!CommunityFiles.str(q,"photo").equals(request.photo.toString()))return;
            // Originals go into the photo's cache directory and thumbnails into its thumb
            // subfolder, which preview() reads as thumb/original.png.
            Path dir=request.original?directory(request.photo.toString()):directory(request.photo.toString()).resolve("thumb");
            downloads.put(id,new PhotoTransfer(dir,id,CommunityFiles.number(q,"size"),CommunityFiles.str(q,"hash")));return;
        }
        // Upload messages must name the current upload and belong to the current generation;
        // anything else is dropped.
        if(upload==null||!CommunityFiles.str(q,"id").equals(upload.id.toString())||upload.generation!=CommunityClient.generation)return;
        if(op.equals("photo_ready")){String id=upload.id.toString();String body=upload.body;
            Path cache=directory(id);Files.createDirectories(cache);
            // The local file is copied into the cache only if it still hashes to the value that
            // was announced.
            if(CommunityFiles.digest(upload.file).equals(upload.hash))Files.copy(upload.file,cache.resolve("original.png"),StandardCopyOption.REPLACE_EXISTING);
            upload=null;uploading=false;progress=1;published=id;
            CommunityClient.query(CommunityFiles.object("op","publish","text",body,"photo",id));
        }else if(op.equals("photo_ack")){
            // The server asks for the chunk at this offset, which must lie inside the file. Chunks
            // are at most 24576 bytes: for a 50000-byte file, offset 49152 reads the last 848
            // bytes.
            long offset=CommunityFiles.number(q,"offset");if(offset<0||offset>=upload.size)throw new IOException("transfer_order");
            byte[] bytes=new byte[(int)Math.min(24576L,upload.size-offset)];
            try(RandomAccessFile in=new RandomAccessFile(upload.file.toFile(),"r")){in.seek(offset);in.readFully(bytes);}
            progress=(offset+bytes.length)/(double)upload.size;Upload current=upload;
            // The chunk is sent only if the connection generation has not changed since the upload
            // began and the channel is available.
            CommunityClient.network(current.generation,()->{if(current.generation==CommunityClient.generation&&ClientPlayNetworking.canSend(PhotoChunkPayload.ID))ClientPlayNetworking.send(new PhotoChunkPayload(current.id,offset,bytes));});
        }
    }
    public static Path cached(String id){Path file=directory(id).resolve("original.png");return Files.exists(file)?file:null;}
    /**
     * Prefers the cached original and otherwise uses the cached thumbnail, or returns null.
     */
    public static Path preview(String id){
        Path full=cached(id);if(full!=null)return full;
        Path file=directory(id).resolve("thumb/original.png");return Files.exists(file)?file:null;
    }
    private static Path directory(String id){return class_310.method_1551().field_1697.toPath().resolve("norlario/public-cache").resolve(CommunityClient.scope).resolve(CommunityFiles.id(id));}
    public static double downloadProgress(String id,boolean original){return downloadProgress.getOrDefault(id+":"+original,0D);}
    public static void fetch(String id){fetch(id,false);}
    public static void fetch(String id,boolean original){
        // Nothing is fetched when the wanted variant is already cached or already being fetched; a
        // refused worker job releases the guard so a later call can retry.
        if((original?cached(id):preview(id))!=null||!fetching.add(id+":"+original))return;
        if(!CommunityClient.work(()->{UUID photo=UUID.fromString(id);UUID transfer=UUID.randomUUID();
            Download request=new Download(photo,transfer,original,CommunityClient.generation);requested.put(transfer,request);
            get(request,0);
        }))fetching.remove(id+":"+original);
    }
    private static void get(Download request,long offset){
        CommunityClient.send(CommunityFiles.object("op","photo_get","id",request.photo.toString(),"transfer",request.transfer.toString(),"variant",request.original?"original":"thumbnail","offset",offset));
    }
    /**
     * Chunks for unknown transfers, or from an older generation, are ignored. Each accepted chunk
     * updates progress and either completes the file or requests the next offset. On any error the
     * transfer is closed and forgotten before the exception is rethrown.
     */
    static void receive(PhotoChunkPayload p)throws Exception{
        PhotoTransfer t=downloads.get(p.transfer());Download request=requested.get(p.transfer());
        if(t==null||request==null||request.generation!=CommunityClient.generation)return;
        try{t.append(p.offset(),p.bytes());downloadProgress.put(request.photo+":"+request.original,t.offset()/(double)t.expected);
            if(t.complete()){t.finish();downloads.remove(p.transfer());requested.remove(p.transfer());fetching.remove(request.photo+":"+request.original);}
            else get(request,t.offset());}
        catch(Exception e){t.close();downloads.remove(p.transfer());requested.remove(p.transfer());fetching.remove(request.photo+":"+request.original);throw e;}
    }
    /**
     * The cancel message goes out at once, while the local upload state is cleared on the worker.
     */
    public static void cancel(){CommunityClient.send(CommunityFiles.object("op","photo_cancel"));CommunityClient.work(()->{upload=null;uploading=false;progress=0;});}
    static void failed(){CommunityClient.work(()->{upload=null;uploading=false;});}
    /**
     * Clears all upload and download state and closes open transfer files, ignoring close errors
     * so every file is attempted.
     */
    static void reset(){upload=null;uploading=false;published="";progress=0;requested.clear();fetching.clear();downloadProgress.clear();for(PhotoTransfer t:downloads.values()){try{t.close();}catch(IOException ignored){}}downloads.clear();}
}
