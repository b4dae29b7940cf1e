import java.awt.Color;
import java.util.Arrays;

import elrinor.Image;
import elrinor.ImageViewer;

/**
 * A student's class, as the Code menu tests load it from its class file.
 */
public class StudentOps
{
    // a new 4x4 white picture in the running viewer, marked through pixels, rows, columns and
    // rectangles: red at (1,2), then at (2,0) and (3,2)
    public void draw()
    {
        Color[][] white = new Color[4][4];
        for(Color[] row:white)
            Arrays.fill(row, Color.WHITE);
        Image image = ImageViewer.createImage(white);
        image.setPixelColor(1, 2, Color.RED);
        // Column 1 is white except red at y=2, so row 0 gets red at (2,0).
        image.setRow(0, image.getColumn(1));
        // Copies (1,0) and (2,0), white then red, to (2,2) and (3,2).
        image.setRectangle(2, 2, image.getRectangle(1, 0, 2, 1));
        ImageViewer.delay(1);
    }

    // the running viewer's picture, blue at (0,0), opens viewer 7 and comes back as a copy
    public void share()
    {
        Color[][] pixels = ImageViewer.getImage().getPixelColors();
        pixels[0][0] = Color.BLUE;
        ImageViewer.createImage(7, pixels);
        ImageViewer.setImage(1, ImageViewer.getImage(7));
    }

    public void fail()
    {
        throw new IllegalStateException("student bug");
    }

    /**
     * Takes an argument, so the Code menu leaves it out of My Ops.
     */
    public void scale(int factor)
    {
    }

    /**
     * Private, so it is left out as well.
     */
    private void hidden()
    {
    }
}
