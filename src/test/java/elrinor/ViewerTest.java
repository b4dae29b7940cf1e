package elrinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File and Help menus and the mouse of the first viewer that the program starts.
 */
public class ViewerTest
{
    private static ImageViewer viewer;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start()
    {
        viewer = new ImageViewer();
    }

    private static Image picture()
    {
        return (Image) viewer.myGraphic;
    }

    private File write(String name, String latin1) throws Exception
    {
        File f = folder.newFile(name);
        Files.write(f.toPath(), latin1.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    @Test
    public void startShowsTheFirstViewerWithItsMenus()
    {
        assertEquals("Image Viewer 1", viewer.getTitle());
        assertTrue(viewer.isShowing());
        String[] menus = new String[viewer.menuBar.getMenuCount()];
        for(int i=0;i<menus.length;i++)
            menus[i] = viewer.menuBar.getMenu(i).getText();
        assertArrayEquals(new String[] {"File", "Code", "My Ops", "Help"}, menus);
    }

    @Test
    public void newCreatesAYellowPicture()
    {
        Gui.item(viewer, "File", "New").doClick();
        assertEquals("Creating graphic..200x150", viewer.statusLabel.getText());
        assertEquals(200, picture().getWidth());
        assertEquals(150, picture().getHeight());
        assertEquals(Color.YELLOW, picture().getPixelColor(199, 149));
    }

    @Test
    public void openReadsBinaryPpmWithCommentsAndKeepsTheSmallestWindow() throws Exception
    {
        File f = write("two.ppm", "P6\n# made by hand\n2 1\n# max\n255\n\u00c8\u0064\u0000\u0001\u0002\u00fa");
        Gui.choose(Gui.item(viewer, "File", "Open"), f);
        assertEquals("Reading graphic from file..."+f.getPath(), viewer.statusLabel.getText());
        assertEquals("2x1", picture().toString());
        assertEquals(new Color(200, 100, 0), picture().getPixelColor(0, 0));
        assertEquals(new Color(1, 2, 250), picture().getPixelColor(1, 0));
        assertEquals(500, viewer.getWidth());
        assertEquals(400, viewer.getHeight());
    }

    @Test
    public void openReadsImageIOFormatsAndGrowsTheWindow() throws Exception
    {
        BufferedImage png = new BufferedImage(600, 450, BufferedImage.TYPE_INT_RGB);
        png.setRGB(599, 449, 0x123456);
        File f = folder.newFile("big.png");
        ImageIO.write(png, "png", f);
        Gui.choose(Gui.item(viewer, "File", "Open"), f);
        assertEquals("600x450", picture().toString());
        assertEquals(new Color(0x123456), picture().getPixelColor(599, 449));
        assertEquals(610, viewer.getWidth());
        assertEquals(520, viewer.getHeight());
    }

    @Test
    public void openOfATextPpmOrAMissingFileFailsAndKeepsThePicture() throws Exception
    {
        Gui.item(viewer, "File", "New").doClick();
        Image kept = picture();
        File f = write("text.ppm", "P3\n1 1\n255\n0 0 0\n");
        File gone = new File(folder.getRoot(), "gone.ppm");
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try
        {
            Gui.choose(Gui.item(viewer, "File", "Open"), f);
            Gui.choose(Gui.item(viewer, "File", "Open"), gone);
        }
        finally
        {
            System.setErr(err);
        }
        assertTrue(printed.toString().contains("RuntimeException: Bad magic number: expected P6, got P3"));
        assertTrue(printed.toString().contains("RuntimeException: Could not open file: "+gone.getPath()));
        assertSame(kept, picture());
        assertSame(kept, ImageViewer.getImage(viewer.getViewerId()));
    }

    @Test
    public void drawingPanelPaintsItsYellowBackgroundAroundThePicture()
    {
        Gui.item(viewer, "File", "New").doClick();
        BufferedImage shown = new BufferedImage(viewer.drawingPanel.getWidth(), viewer.drawingPanel.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        viewer.drawingPanel.paint(shown.getGraphics());
        assertEquals(Color.YELLOW.getRGB(), shown.getRGB(shown.getWidth()-1, shown.getHeight()-1));
    }

    @Test
    public void saveWritesP6ThatReopensAndPngThroughImageIO() throws Exception
    {
        Gui.item(viewer, "File", "New").doClick();
        Color c = new Color(200, 100, 1);
        picture().setPixelColor(0, 0, c);
        File ppm = new File(folder.getRoot(), "saved.ppm");
        File png = new File(folder.getRoot(), "saved.png");
        Gui.choose(Gui.item(viewer, "File", "Save"), ppm);
        Gui.choose(Gui.item(viewer, "File", "Save"), png);

        byte[] bytes = Files.readAllBytes(ppm.toPath());
        String header = "P6\n200 150\n255\n";
        assertEquals(header, new String(bytes, 0, header.length(), StandardCharsets.ISO_8859_1));
        assertEquals(header.length()+200*150*3, bytes.length);
        assertEquals(c.getRGB(), ImageIO.read(png).getRGB(0, 0));

        Gui.choose(Gui.item(viewer, "File", "Open"), ppm);
        assertEquals("200x150", picture().toString());
        assertEquals(c, picture().getPixelColor(0, 0));
        assertEquals(Color.YELLOW, picture().getPixelColor(1, 0));
    }

    @Test
    public void duplicateOpensAnotherViewerThatExitClosesAlone() throws Exception
    {
        Gui.item(viewer, "File", "Duplicate").doClick();
        ImageViewer second = (ImageViewer) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof ImageViewer && w != viewer).findFirst().get();
        assertEquals("Image Viewer 2", second.getTitle());
        assertTrue(second.isShowing());
        assertNotSame(viewer.menuBar, second.menuBar);

        Gui.item(second, "File", "Exit").doClick();
        assertFalse(second.isDisplayable());
        assertTrue(viewer.isShowing());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception
    {
        Thread t = Gui.click(Gui.item(viewer, "Help", "About"));
        assertTrue(Gui.dialogMessage().contains("Version 2.03"));
        t.join();
    }

    @Test
    public void mousePressShowsItsPosition()
    {
        viewer.drawingPanel.dispatchEvent(new MouseEvent(viewer.drawingPanel, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, 12, 34, 1, false));
        assertEquals("12,34", viewer.statusLabel.getText());
    }

    @Test
    public void openFilterPassesFoldersAndImageNamesOnly() throws Exception
    {
        ImageFileFormatFilter filter = new ImageFileFormatFilter();
        assertTrue(filter.accept(folder.getRoot()));
        assertTrue(filter.accept(new File("a.ppm")));
        assertTrue(filter.accept(new File("a.png")));
        assertTrue(filter.accept(new File("a.jpeg")));
        assertFalse(filter.accept(new File("a.txt")));
    }
}
