package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The resource store: sticker (paster) categories, MV types, music categories and fonts, each
 * item with a small placeholder package (a zip that unpacks to the item's folder: config.json,
 * icon.png and the item's media file). Packages are made when the state is made, so the stand-in
 * ships no binary files.
 */
final class Store {

    static final int TYPE_MUSIC = 1;
    static final int TYPE_FONT = 6;
    static final int TYPE_MV = 7;
    static final int TYPE_PASTER = 8;

    static final class Group {
        int id;
        int type;
        String name;
        String iconUrl;
        /** Unlocked on the client only by sharing it. */
        boolean locked;
        final List<Item> items = new ArrayList<>();
    }

    static final class Item {
        long id;
        int type;
        Group group;
        String name;
        String iconUrl;
        String packageUrl;
        int mvVersion = 1;
        long createTime = System.currentTimeMillis();
    }

    /** Catalogue versions, raised when something is added. */
    final Map<Integer, Integer> versions = new LinkedHashMap<>();
    final List<Group> groups = new ArrayList<>();
    private final State state;

    Store(State state) {
        this.state = state;
        String[][] catalogue = {
                {"8", "Faces", "Hat", "Glasses", "Moustache"},
                {"8", "Words:locked", "Hello", "Wow"},
                {"7", "Moods", "Sunny", "Rainy"},
                {"7", "Seasons", "Winter", "Spring:2"},
                {"1", "Calm", "Piano", "Strings"},
                {"1", "Lively", "Drums"},
                {"6", "Fonts", "Round", "Bold"},
        };
        int colour = 0;
        for (String[] g : catalogue) {
            Group group = new Group();
            group.id = (int) state.newId();
            group.type = Integer.parseInt(g[0]);
            // "name:locked" is a category that the client unlocks by sharing it
            group.name = g[1].split(":")[0];
            group.locked = g[1].endsWith(":locked");
            group.iconUrl = state.putFile(png(PALETTE[colour++ % PALETTE.length]), "png");
            for (int i = 2; i < g.length; i++) {
                // "name:n" is an MV made for MV version n (a client above the first MV version)
                String[] item = g[i].split(":");
                add(group, item[0], PALETTE[colour++ % PALETTE.length], item.length > 1 ? Integer.parseInt(item[1]) : 1);
            }
            groups.add(group);
        }
    }

    private static final int[] PALETTE = {0xE53935, 0x43A047, 0x1E88E5, 0xFDD835, 0x8E24AA, 0x00ACC1, 0xFB8C00};

    Item add(Group group, String name, int rgb, int mvVersion) {
        Item it = new Item();
        it.mvVersion = mvVersion;
        it.id = state.newId();
        it.type = group.type;
        it.group = group;
        it.name = name;
        byte[] icon = png(rgb);
        it.iconUrl = state.putFile(icon, "png");
        it.packageUrl = state.putFile(pack(it, icon), "zip");
        group.items.add(it);
        versions.merge(group.type, 1, Integer::sum);
        return it;
    }

    List<Group> groups(int type) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups) {
            if (g.type == type) {
                out.add(g);
            }
        }
        return out;
    }

    Group group(int type, long id) {
        for (Group g : groups(type)) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    int version(int type) {
        return versions.getOrDefault(type, 0);
    }

    /** A one-colour 16x16 picture. */
    static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /** One silent MPEG-1 layer III frame (128 kbit/s, 44.1 kHz), repeated: about a second of silence. */
    static byte[] silence() {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        byte[] out = new byte[frame.length * 38];
        for (int i = 0; i < 38; i++) {
            System.arraycopy(frame, 0, out, i * frame.length, frame.length);
        }
        return out;
    }

    /** The item's package: its folder's files at the zip's top level. */
    private static byte[] pack(Item it, byte[] icon) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("icon.png", icon);
        String config;
        switch (it.type) {
            case TYPE_PASTER:
                files.put("0.png", icon);
                config = "{\"n\":\"" + it.name + "\",\"type\":0,\"w\":16,\"h\":16,\"x\":0.5,\"y\":0.5,\"a\":0,\"du\":1,"
                        + "\"frameArry\":[{\"time\":0,\"pic\":0}],"
                        + "\"timeArry\":[{\"beginTime\":0,\"endTime\":1,\"minTime\":0,\"maxTime\":1,\"shrink\":0}]}";
                break;
            case TYPE_MV:
                files.put("sound.mp3", silence());
                // the template the editor reads (MVTemplate): its music and a canvas without effects
                config = "{\"name\":\"" + it.name + "\",\"version\":" + it.mvVersion + ",\"music\":\"sound.mp3\","
                        + "\"musicName\":\"" + it.name + "\",\"icon\":\"icon.png\",\"width\":480,\"height\":480,\"effects\":[]}";
                break;
            case TYPE_MUSIC:
                files.put("sound.mp3", silence());
                config = "{\"name\":\"" + it.name + "\",\"music\":\"sound.mp3\"}";
                break;
            default:
                config = "{\"name\":\"" + it.name + "\",\"font\":\"font.ttf\"}";
                break;
        }
        files.put("config.json", config.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return bos.toByteArray();
    }
}
