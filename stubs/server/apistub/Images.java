package apistub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Pictures for the API stand-in: the size of an uploaded image, and JPEGs drawn for seeded
 * pictures and profile pictures, which have no stored file.
 */
final class Images {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Images() {
    }

    /** {width, height} of an image ImageIO can read, or null. */
    static int[] size(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            return image == null ? null : new int[]{image.getWidth(), image.getHeight()};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * A JPEG with the aspect ratio width:height whose longer side is longSide pixels: a colour
     * taken from the name with a lighter diamond, so different pictures look different.
     */
    static byte[] jpeg(int width, int height, int longSide, String name) {
        int w = Math.max(width, 1);
        int h = Math.max(height, 1);
        double scale = (double) longSide / Math.max(w, h);
        int iw = Math.max(1, (int) Math.round(w * scale));
        int ih = Math.max(1, (int) Math.round(h * scale));
        BufferedImage image = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.8f);
        g.setColor(color);
        g.fillRect(0, 0, iw, ih);
        g.setColor(color.brighter());
        g.fillPolygon(new int[]{0, iw / 2, iw, iw / 2}, new int[]{ih / 2, 0, ih / 2, ih}, 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
