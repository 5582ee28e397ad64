// Stand-in for Minecraft's LifecycledResourceManagerImpl (intermediary class_6861): the resource manager over the packs, here every class path root (folders and jars), later roots winning.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Each id resolves to the type's folder, then namespace, then path, under every root; a single
 * lookup takes the last root that has the file. Unlike the game, whose packs come from its pack
 * manager, each class path folder or jar is a pack here, with no pack metadata or resource
 * filters.
 */
public class class_6861 implements class_3300 {
    private final class_3264 type;
    private final List<Path> roots = new ArrayList<>();

    /** One pack per class path entry, in order. */
    public class_6861(class_3264 type, List<Path> classPath) {
        this.type = type;
        for (Path entry : classPath) {
            try {
                if (Files.isDirectory(entry)) roots.add(entry);
                else if (Files.isRegularFile(entry) && entry.toString().endsWith(".jar")) roots.add(FileSystems.newFileSystem(entry).getPath("/"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Packs from the JVM's class path. */
    public class_6861(class_3264 type) {
        this(type, Stream.of(System.getProperty("java.class.path").split(File.pathSeparator)).filter(s -> !s.isEmpty()).map(Path::of).toList());
    }

    private Path file(Path root, class_2960 id) {
        return root.resolve(type.method_14413()).resolve(id.method_12836()).resolve(id.method_12832());
    }

    @Override
    public Optional<class_3298> method_14486(class_2960 id) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            Path file = file(roots.get(i), id);
            if (Files.isRegularFile(file)) return Optional.of(new class_3298(file));
        }
        return Optional.empty();
    }

    /** Every pack's copy of the file, first pack first. */
    @Override
    public List<class_3298> method_14489(class_2960 id) {
        List<class_3298> found = new ArrayList<>();
        for (Path root : roots) {
            Path file = file(root, id);
            if (Files.isRegularFile(file)) found.add(new class_3298(file));
        }
        return found;
    }

    /** Files under startingPath in every namespace whose id passes the filter; later packs win. */
    @Override
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
        Map<class_2960, class_3298> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Path root : roots) {
            Path typeDir = root.resolve(type.method_14413());
            if (!Files.isDirectory(typeDir)) continue;
            try (Stream<Path> namespaces = Files.list(typeDir)) {
                for (Path namespace : namespaces.toList()) {
                    Path start = namespace.resolve(startingPath);
                    if (!Files.isDirectory(start)) continue;
                    String name = namespace.getFileName().toString().replace("/", "");
                    try (Stream<Path> files = Files.walk(start)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            class_2960 id;
                            try {
                                id = class_2960.method_60655(name, namespace.relativize(file).toString().replace('\\', '/'));
                            } catch (IllegalArgumentException invalid) {
                                continue; // not a valid id: skipped, as the game does
                            }
                            // .mcmeta files are listed as resources whenever the predicate accepts
                            // them, whereas the game attaches them as metadata to the resource
                            // they describe.
                            if (allowedPathPredicate.test(id)) found.put(id, new class_3298(file));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
