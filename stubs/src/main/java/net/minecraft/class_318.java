// Stand-in for Minecraft's ScreenshotRecorder (intermediary class_318): takes the framebuffer image and writes screenshots/<date>.png off-thread.
package net.minecraft;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_318 {
    private static final Logger LOGGER = LoggerFactory.getLogger("ScreenshotRecorder");

    private class_318() {
    }

    public static void method_1659(File gameDirectory, class_276 framebuffer, Consumer<class_2561> messageReceiver) {
        class_1011 image = method_1663(framebuffer);
        File directory = new File(gameDirectory, "screenshots");
        directory.mkdir();
        File file = method_1660(directory);
        CompletableFuture.runAsync(() -> method_1661(image, file, messageReceiver));
    }

    /** The framebuffer's image: nothing is drawn, so it is its picture, else opaque black at the framebuffer's size. */
    public static class_1011 method_1663(class_276 framebuffer) {
        // No pixels are read from the GPU here: the copy comes from the framebuffer's picture
        // field, where Minecraft reads back what was drawn.
        class_1011 picture = framebuffer.picture;
        if (picture != null) {
            class_1011 image = new class_1011(picture.method_4307(), picture.method_4323(), false);
            for (int y = 0; y < picture.method_4323(); y++)
                for (int x = 0; x < picture.method_4307(); x++) image.method_4305(x, y, picture.method_4315(x, y));
            return image;
        }
        class_1011 image = new class_1011(framebuffer.field_1482, framebuffer.field_1481, false);
        for (int y = 0; y < framebuffer.field_1481; y++)
            for (int x = 0; x < framebuffer.field_1482; x++) image.method_4305(x, y, 0xFF000000);
        return image;
    }

    private static File method_1660(File directory) {
        String name = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        int i = 1;
        while (true) {
            File file = new File(directory, name + (i == 1 ? "" : "_" + i) + ".png");
            if (!file.exists()) return file;
            i++;
        }
    }

    private static void method_1661(class_1011 image, File file, Consumer<class_2561> messageReceiver) {
        try {
            image.method_4325(file);
            // The file name is plain text here, where Minecraft underlines it and makes a click on
            // it open the file.
            messageReceiver.accept(class_2561.method_43469("screenshot.success", class_2561.method_43470(file.getName())));
        } catch (Exception e) {
            LOGGER.warn("Couldn't save screenshot", e);
            messageReceiver.accept(class_2561.method_43469("screenshot.failure", e.getMessage()));
        } finally {
            image.close();
        }
    }
}
