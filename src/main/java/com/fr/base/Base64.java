/*
 * Turns an AWT image into base64 text of its bytes in the given ImageIO format, using the JDK's
 * standard encoder.
 */
package com.fr.base;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Base64 {
    /**
     * The image written in that format, as base64.
     */
    public static String encode(Image image, String format) {
        RenderedImage rendered;
        if (image instanceof RenderedImage) {
            rendered = (RenderedImage) image;
        } else {
            // Other images are first drawn into an ARGB buffer of their own size, because ImageIO
            // writes only rendered images; getWidth(null) and getHeight(null) give -1 while the
            // size is still unknown, and BufferedImage rejects that.
            BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            buffered.getGraphics().drawImage(image, 0, 0, null);
            rendered = buffered;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // ImageIO.write returns false and writes nothing when no writer handles the format, so
            // an unknown format gives an empty string.
            ImageIO.write(rendered, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
