/*
 * Drives one shared viewer through its Code and My Ops menus, using Gui to click items and answer
 * the file chooser and dialogs. Code > Load fills My Ops with one item per qualifying method of
 * the chosen class, and clicking an item runs that method. The method's effect lands on another
 * thread, so the tests poll the picture. Every test loads again because state carries over between
 * tests.
 */
package elrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Code and My Ops menus, with the student class StudentOps that Maven compiles from the tests.
 */
public class CodeMenuTest
{
    /**
     * Built once for the whole class, so its menus and picture carry over from test to test.
     */
    private static ImageViewer viewer;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start()
    {
        viewer = new ImageViewer();
    }

    private static void load(File classFile) throws Exception
    {
        Gui.choose(Gui.item(viewer, "Code", "Load"), classFile);
    }

    private static File studentOps() throws Exception
    {
        return new File(CodeMenuTest.class.getResource("/StudentOps.class").toURI());
    }

    /**
     * Item texts of the third menu, My Ops, sorted so the asserts do not depend on the order in
     * which the viewer adds them.
     */
    private static List<String> myOps()
    {
        List<String> names = new ArrayList<String>();
        for(Component c:viewer.menuBar.getMenu(2).getMenuComponents())
            names.add(((JMenuItem) c).getText());
        Collections.sort(names);
        return names;
    }

    private static Image picture()
    {
        return (Image) viewer.myGraphic;
    }

    @Test
    public void loadListsThePublicNoArgumentMethods() throws Exception
    {
        // A null file cancels the chooser, which the viewer reports as a failed load.
        load(null);
        assertEquals("Failed to load file null", viewer.statusLabel.getText());
        load(studentOps());
        // scale is left out because it takes an argument, and hidden because it is private.
        assertEquals(Arrays.asList("draw", "fail", "share"), myOps());
        assertTrue(Gui.item(viewer, "Code", "Reload").isEnabled());
    }

    @Test
    public void myOpsRunOnThePictureThroughTheStudentApi() throws Exception
    {
        load(studentOps());
        Gui.click(Gui.item(viewer, "My Ops", "draw")).join();
        // In draw, column 1 carries the red of (1,2), so setRow(0) reddens (2,0); the 2x1
        // rectangle from (1,0) holds white then red, so pasting it at (2,2) reddens (3,2), which
        // appears only once draw has finished.
        Gui.waitFor(() -> picture()!=null && picture().getWidth()==4 && Color.RED.equals(picture().getPixelColor(3, 2)));
        assertEquals(Color.RED, picture().getPixelColor(1, 2));
        assertEquals(Color.RED, picture().getPixelColor(2, 0));
        assertEquals(Color.WHITE, picture().getPixelColor(2, 2));
        assertEquals(picture(), ImageViewer.getImage(1));

        Gui.click(Gui.item(viewer, "My Ops", "share")).join();
        Gui.waitFor(() -> Color.BLUE.equals(picture().getPixelColor(0, 0)));
        Window seventh = Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof ImageViewer && ((ImageViewer) w).getTitle().equals("Image Viewer 7"))
                .findFirst().get();
        assertTrue(seventh.isShowing());
        assertEquals(Color.BLUE, ImageViewer.getImage(7).getPixelColor(0, 0));
        // share changed a copy of the pixels, so viewer 7 holds its own picture rather than the
        // one viewer 1 now shows.
        assertNotSame(ImageViewer.getImage(7), picture());
        assertEquals(Color.RED, picture().getPixelColor(1, 2));
    }

    @Test
    public void studentErrorShowsTheErrorDialog() throws Exception
    {
        load(studentOps());
        Gui.click(Gui.item(viewer, "My Ops", "fail")).join();
        String shown = Gui.dialogMessage();
        // The title is Elrinor Error, and the message opens with the exception and then its stack
        // trace.
        assertTrue(shown, shown.startsWith("Elrinor Error: java.lang.IllegalStateException: student bug\n"));
        assertTrue(shown, shown.contains("StudentOps.fail(StudentOps.java:"));
    }

    @Test
    public void reloadReadsTheRecompiledClass() throws Exception
    {
        File source = new File(folder.getRoot(), "Hot.java");
        Files.writeString(source.toPath(), "public class Hot { public void before() {} }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
        load(new File(folder.getRoot(), "Hot.class"));
        assertEquals(Arrays.asList("before"), myOps());

        Files.writeString(source.toPath(), "public class Hot { public void after() {} }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
        Gui.item(viewer, "Code", "Reload").doClick();
        // The menu is rebuilt from the new class, so the old method does not linger.
        assertEquals(Arrays.asList("after"), myOps());
    }

    @Test
    public void addOpAddsTheChosenMethodToMyOps() throws Exception
    {
        load(studentOps());
        Gui.click(Gui.item(viewer, "Code", "Add Op")).join();
        for(Component c:Gui.find(JPopupMenu.class).getComponents())
            if(((JMenuItem) c).getText().equals("share"))
                ((JMenuItem) c).doClick();
        // Add Op keeps duplicates, so share is now listed twice.
        assertEquals(Arrays.asList("draw", "fail", "share", "share"), myOps());
    }
}
