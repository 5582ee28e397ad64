/*
 * Keeps a catalogue of native screenshots for each player and world under the run directory's
 * norlario/capture-catalog. A capture first becomes a pending JSON record. A daemon retry thread
 * then hands register() to CommunityClient.work until the file reads as stable, which writes a
 * record and a thumbnail and deletes the pending file. reload() reschedules pending records and
 * rebuilds the captures list from the stored records. validated() rechecks a record against disk
 * before its file is handed out. The scheduled set and the processing flag are shared between the
 * caller, the retry thread and the worker.
 */
package com.norlario.client;

import com.norlario.community.CommunityFiles;
import com.norlario.community.ImageTiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1011;
import net.minecraft.class_310;

import org.slf4j.LoggerFactory;

public final class CommunityGallery {
    /**
     * Stored record of a registered capture; validated() compares a whole stored copy with one of
     * these, so every component must match.
     */
    public record Capture(String id,String name,String owner,long at,String hash,long size,int width,int height,String world) {}
    private record Pending(String id,String name,String owner,long at,int width,int height,String world) {}
    /**
     * World name captured when an image is taken, keyed weakly by the image and read back once by
     * recorded(File, class_1011).
     */
    private static final Map<class_1011,String> origins=Collections.synchronizedMap(new WeakHashMap<>());

    public static void origin(class_1011 image){origins.put(image,Objects.toString(CommunityClient.world,""));}

    /**
     * The entry is removed, so a second call for the same image finds null and records nothing.
     */
    public static void recorded(File file, class_1011 image){
        String world=origins.remove(image);
        if(world!=null&&!world.isEmpty())recorded(file,image.method_4307(),image.method_4323(),world);
    }
    private static final ScheduledExecutorService RETRY=Executors.newSingleThreadScheduledExecutor(r->{Thread t=new Thread(r,"NorlaRio screenshot retry");t.setDaemon(true);return t;});
    /**
     * Keys are "catalog:id"; a key is present only while a retry for that capture is waiting or
     * running, which blocks duplicate schedules.
     */
    private static final Set<String> scheduled=ConcurrentHashMap.newKeySet();
    private static final Set<String> recovered=ConcurrentHashMap.newKeySet();
    /**
     * Replaced as a whole by reloadNow() with an immutable list, newest first.
     */
    public static volatile List<Capture> captures=List.of();
    public static volatile boolean processing;
    private static Path root(){return class_310.method_1551().field_1697.toPath().resolve("norlario/capture-catalog");}

    public static void recorded(File file, int width, int height){recorded(file,width,height,Objects.toString(CommunityClient.world,""));}
    private static void recorded(File file, int width, int height, String world){
        // Captures made outside a world (empty name) or without a player id are not catalogued.
        if(world.isEmpty())return;
        var client=class_310.method_1551();
        UUID owner=client.method_1548().method_44717();
        if(owner==null)return;
        Path run=client.field_1697.toPath().toAbsolutePath().normalize();
        Path source=file.toPath().toAbsolutePath().normalize();
        // Only files sitting directly in the run directory's screenshots folder are accepted; the
        // same rule is enforced again in register() and validated().
        if(!source.getParent().equals(run.resolve("screenshots")))return;
        Pending p=new Pending(UUID.randomUUID().toString(),source.getFileName().toString(),owner.toString(),System.currentTimeMillis(),width,height,world);
        Path catalog=root();processing=true;
        // If the worker refuses the job, nothing was written, so processing falls back to whether
        // any other retry is still scheduled.
        if(!CommunityClient.work(()->{
            CommunityFiles.atomic(catalog.resolve("pending").resolve(p.id+".json"),CommunityFiles.JSON.toJsonTree(p));
            schedule(catalog,run,p,0);
        }))processing=!scheduled.isEmpty();
    }

    private static void schedule(Path catalog,Path run,Pending p,int attempt){
        String key=catalog+":"+p.id;
        // A capture that is already waiting is not scheduled twice, for example when reload()
        // finds a pending record that is still being retried.
        if(!scheduled.add(key))return;
        processing=true;
        // Delay is 200 ms first, then 200<<min(attempt,4) capped at 2000. Attempts 1 to 4 wait
        // 400, 800, 1600 and 2000 ms, and later ones wait 2000. After attempt 12 the record stays
        // pending for reload().
        // An attempt the full queue refuses is no longer waiting, so reload() can schedule it again.
        RETRY.schedule(()->{if(!CommunityClient.work(()->{
            // On success the whole catalogue is re-read, so the new capture appears in captures.
            try{register(catalog,run,p);scheduled.remove(key);reloadNow();}
            catch(Exception e){
                // The key is removed before rescheduling; otherwise schedule() would see it and
                // return without queuing the next attempt.
                scheduled.remove(key);
                if(attempt<12){schedule(catalog,run,p,attempt+1);return;}
                LoggerFactory.getLogger("NorlaRio").warn("Native screenshot remains pending; gallery reopen will retry it",e);
                CommunityClient.error="capture_pending";
            }
            finally{processing=!scheduled.isEmpty();}
        })){scheduled.remove(key);processing=!scheduled.isEmpty();}},attempt==0?200L:Math.min(2000L,200L<<Math.min(attempt,4)),TimeUnit.MILLISECONDS);
    }

    private static void register(Path catalog,Path run,Pending p)throws IOException{
        // The screenshots folder is resolved through symlinks, and the file must have that folder
        // as its parent both after normalizing and after resolving its own real path; otherwise
        // the capture counts as changed and is retried.
        Path dir=run.resolve("screenshots").toRealPath();Path original=dir.resolve(p.name).normalize();
        if(!original.getParent().equals(dir)||!original.toRealPath().getParent().equals(dir))throw new IOException("capture_changed");
        long size=Files.size(original);long modified=Files.getLastModifiedTime(original).toMillis();String hash=CommunityFiles.digest(original);
        var dimensions=ImageTiles.dimensions(original);
        // Size and modification time are read before and after hashing and measuring; a difference
        // means the file is still being written, so the attempt fails and is retried.
        if(size!=Files.size(original)||modified!=Files.getLastModifiedTime(original).toMillis())throw new IOException("capture_pending");
        Capture entry=new Capture(p.id,p.name,p.owner,p.at,hash,size,dimensions.width(),dimensions.height(),p.world);
        // The record is written before the pending file is deleted, so a stop in between leaves
        // the pending file, and a later reload() re-registers it under the same id.
        CommunityFiles.atomic(catalog.resolve("records").resolve(p.id+".json"),CommunityFiles.JSON.toJsonTree(entry));
        // A failed thumbnail does not fail registration; thumbnail() then falls back to the
        // screenshot itself.
        try{ImageTiles.prepare(original,catalog.resolve("thumbnails").resolve(p.id+".png"));}
        catch(IOException e){LoggerFactory.getLogger("NorlaRio").debug("Screenshot preview will be rebuilt when opened",e);}
        Files.deleteIfExists(catalog.resolve("pending").resolve(p.id+".json"));
        // Only the two storage-related error codes are cleared, so other errors stay visible.
        if(CommunityClient.error.equals("capture_pending")||CommunityClient.error.equals("storage_error"))CommunityClient.error="";
    }

    /**
     * Runs on the worker: every pending record owned by the current player is scheduled from
     * attempt 0, unreadable ones are logged and skipped, and the list is then rebuilt.
     */
    public static void reload(){
        CommunityClient.work(()->{
            Path catalog=root();Path run=class_310.method_1551().field_1697.toPath().toAbsolutePath().normalize();
            UUID owner=class_310.method_1551().method_1548().method_44717();
            Path pending=catalog.resolve("pending");Files.createDirectories(pending);
            try(var files=Files.list(pending)){for(Path file:files.filter(p->p.toString().endsWith(".json")).toList()){
                try{Pending p=CommunityFiles.JSON.fromJson(CommunityFiles.read(file),Pending.class);
                    if(p!=null&&p.owner.equals(String.valueOf(owner)))schedule(catalog,run,p,0);}
                catch(Exception e){LoggerFactory.getLogger("NorlaRio").debug("Unreadable pending capture record",e);}
            }}
            reloadNow();
        });
    }

    private static void reloadNow()throws IOException{
        Path records=root().resolve("records");Files.createDirectories(records);List<Capture> list=new ArrayList<>();
        UUID owner=class_310.method_1551().method_1548().method_44717();
        try(var files=Files.list(records)){for(Path file:files.filter(p->p.toString().endsWith(".json")).toList()){
            try{Capture c=CommunityFiles.JSON.fromJson(CommunityFiles.read(file),Capture.class);
                // Only records whose owner and world match the current player and world are
                // listed; with no player id the owner is compared with the text "null".
                if(c!=null&&c.owner.equals(String.valueOf(owner))&&Objects.equals(c.world,Objects.toString(CommunityClient.world,"")))list.add(c);}
            catch(Exception e){LoggerFactory.getLogger("NorlaRio").warn("Ignoring an unreadable screenshot catalogue entry",e);}
        }}
        list.sort(Comparator.comparingLong(Capture::at).reversed());captures=List.copyOf(list);
    }

    /**
     * Re-reads the stored record by id and requires it to equal the given capture, match the
     * current world and player, sit directly in the real screenshots folder and still hash to the
     * recorded value; any mismatch throws capture_changed.
     */
    public static Path validated(Capture capture)throws IOException{
        Capture stored=CommunityFiles.JSON.fromJson(CommunityFiles.read(root().resolve("records").resolve(CommunityFiles.id(capture.id)+".json")),Capture.class);
        if(stored==null||!stored.equals(capture)||!Objects.equals(capture.world,Objects.toString(CommunityClient.world,""))||!capture.owner.equals(String.valueOf(class_310.method_1551().method_1548().method_44717())))throw new IOException("capture_changed");
        Path dir=class_310.method_1551().field_1697.toPath().resolve("screenshots").toRealPath();Path file=dir.resolve(capture.name).normalize();
        if(!file.getParent().equals(dir)||!file.toRealPath().getParent().equals(dir)||!CommunityFiles.digest(file).equals(capture.hash))throw new IOException("capture_changed");
        return file;
    }
    public static Path thumbnail(Capture capture){
        Path thumb=root().resolve("thumbnails").resolve(CommunityFiles.id(capture.id)+".png");
        // Uses the catalogue thumbnail when it exists as a regular file, otherwise the screenshot
        // in the run directory's screenshots folder by name.
        return Files.isRegularFile(thumb)?thumb:class_310.method_1551().field_1697.toPath().resolve("screenshots").resolve(capture.name);
    }
}
