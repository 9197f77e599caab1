// Stands in for the exchange's servers (a server this machine can't have): picture captchas. The
// code is made and kept here; the app gets its picture as Base64 of a PNG (CaptchaDialog decodes it
// with Base64 and BitmapFactory) and a sequence naming it.
package exchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class Captchas {

    public static final class Captcha {
        public final String sequence;
        public final String code;
        /** Base64 of the PNG picture showing the code. */
        public final String img;

        Captcha(String sequence, String code, String img) {
            this.sequence = sequence;
            this.code = code;
            this.img = img;
        }
    }

    // 3x5 digit glyphs, one row per 3 bits
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};
    private static final int SCALE = 6;
    private static final int MARGIN = 8;
    private static final int LENGTH = 4;

    private final ExchangeServer server;
    private final List<Captcha> captchas = new ArrayList<>();
    private final List<String> used = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    Captchas(ExchangeServer server) {
        this.server = server;
    }

    synchronized Captcha create() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            code.append(random.nextInt(10));
        }
        Captcha captcha = new Captcha(server.nextId(), code.toString(),
                Base64.getEncoder().encodeToString(draw(code.toString())));
        captchas.add(captcha);
        return captcha;
    }

    synchronized Captcha bySequence(String sequence) {
        for (Captcha captcha : captchas) {
            if (captcha.sequence.equals(sequence)) {
                return captcha;
            }
        }
        return null;
    }

    /** True when the typed code is the one of the captcha named by the sequence, not used up yet. */
    synchronized boolean check(String sequence, String code) {
        Captcha captcha = sequence == null ? null : bySequence(sequence);
        return captcha != null && !used.contains(sequence) && captcha.code.equals(code);
    }

    /** As check; a captcha that passes is used up, so it passes once. */
    synchronized boolean redeem(String sequence, String code) {
        if (!check(sequence, code)) {
            return false;
        }
        used.add(sequence);
        return true;
    }

    /** The captcha handed out last, or null: a test reads its code off the "screen" here. */
    public synchronized Captcha last() {
        return captchas.isEmpty() ? null : captchas.get(captchas.size() - 1);
    }

    private byte[] draw(String code) {
        int glyphW = 3 * SCALE;
        int glyphH = 5 * SCALE;
        int width = 2 * MARGIN + LENGTH * glyphW + (LENGTH - 1) * SCALE;
        int height = 2 * MARGIN + glyphH;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xF0F0F0);
        for (int n = 0; n < width * height / 12; n++) {
            pixels[random.nextInt(pixels.length)] = 0xB0B0B0 + random.nextInt(0x30) * 0x010101;
        }
        for (int i = 0; i < code.length(); i++) {
            int[] glyph = DIGITS[code.charAt(i) - '0'];
            int color = (random.nextInt(0x60) << 16) | (random.nextInt(0x60) << 8) | random.nextInt(0x60);
            int left = MARGIN + i * (glyphW + SCALE);
            int top = MARGIN + random.nextInt(MARGIN + 1) - MARGIN / 2;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph[row] >> (2 - col) & 1) == 0) {
                        continue;
                    }
                    for (int y = 0; y < SCALE; y++) {
                        for (int x = 0; x < SCALE; x++) {
                            pixels[(top + row * SCALE + y) * width + left + col * SCALE + x] = color;
                        }
                    }
                }
            }
        }
        return png(width, height, pixels);
    }

    /** An 8-bit RGB PNG of the pixels (0xRRGGBB each). */
    private static byte[] png(int width, int height, int[] pixels) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater())) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        int p = pixels[y * width + x];
                        z.write(p >> 16 & 0xFF);
                        z.write(p >> 8 & 0xFF);
                        z.write(p & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(d, "IHDR", header.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
