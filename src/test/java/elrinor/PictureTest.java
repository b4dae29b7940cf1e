/*
 * Checks that Picture reads images that ImageIO returns in palette and alpha types, and that its
 * student methods ignore rows, columns and arrays that do not fit its size.
 */
package elrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PictureTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // ImageIO reads a GIF with a palette and a PNG with alpha into other types than TYPE_INT_RGB
    @Test
    public void paletteAndAlphaFilesReadChangeAndCopyAsRgb() throws Exception
    {
        // An opaque red 8x8 picture is written both as GIF, which stores a palette, and as PNG,
        // which keeps the alpha channel.
        File gif = folder.newFile("red.gif");
        File png = folder.newFile("red.png");
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        for(int y=0;y<8;y++)
            for(int x=0;x<8;x++)
                red.setRGB(x, y, 0xffff0000);
        ImageIO.write(red, "png", png);
        ImageIO.write(red, "gif", gif);
        Color c = new Color(10, 20, 30);
        for(File f:new File[] {gif, png})
        {
            Picture picture = new Picture(f.getPath());
            assertEquals(Color.RED, picture.getPixelColor(7, 0));
            assertEquals(Color.RED, picture.getRow(0)[7]);
            picture.setPixelColor(5, 5, c);
            assertEquals(c, picture.getPixelColor(5, 5));
            // The copy must carry the pixel changed through setPixelColor as well as the red read
            // from the file.
            Picture copy = new Picture(picture);
            assertEquals(c, copy.getPixelColor(5, 5));
            assertEquals(Color.RED, copy.getPixelColor(0, 0));
        }
    }

    // the student API leaves what lies outside the picture alone
    @Test
    public void rowsColumnsAndSizesOutsideThePictureAreLeftAlone()
    {
        // Width 3 and height 2, so rows run 0 to 1 and columns run 0 to 2.
        Picture picture = new Picture(3, 2);
        assertNull(picture.getRow(2));
        assertNull(picture.getColumn(-1));
        picture.setPixelColors(new Color[][] {{Color.RED, Color.RED}, {Color.RED, Color.RED}});
        picture.setRow(-1, new Color[] {Color.RED, Color.RED, Color.RED});
        // Neither the 2x2 array, which is a column short, nor row -1 changed the picture, so (0,0)
        // keeps the yellow it started with.
        assertEquals(Color.YELLOW, picture.getPixelColor(0, 0));
        picture.setPixelColors(new Color[][] {{Color.RED, Color.RED, Color.BLUE}, {Color.RED, Color.RED, Color.RED}});
        assertEquals(Color.BLUE, picture.getColumn(2)[0]);
    }
}
