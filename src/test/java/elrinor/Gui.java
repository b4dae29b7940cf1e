package elrinor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives a viewer as a user does: clicks menu items, answers its dialogs, waits for what it shows.
 */
class Gui
{
    // the item of the viewer's menu with that text
    static JMenuItem item(BasicViewer viewer, String menu, String text)
    {
        // Throws rather than returning null, so a renamed item fails the test at once.
        for(int i=0;i<viewer.menuBar.getMenuCount();i++)
        {
            JMenu m = viewer.menuBar.getMenu(i);
            if(m.getText().equals(menu))
                for(Component c:m.getMenuComponents())
                    if(((JMenuItem) c).getText().equals(text))
                        return (JMenuItem) c;
        }
        throw new AssertionError("no item "+menu+" > "+text);
    }

    // clicks an item on a thread of its own, since its action may wait on a modal dialog
    static Thread click(JMenuItem item)
    {
        Thread t = new Thread(item::doClick);
        t.start();
        return t;
    }

    // clicks an item whose action opens a file dialog, picks the file (null cancels) and waits
    // until the action is done
    static void choose(JMenuItem item, File file) throws Exception
    {
        Thread t = click(item);
        // Waits for the chooser, which the click thread opens while this thread goes on.
        JFileChooser fc = find(JFileChooser.class);
        // The chooser is changed on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() ->
        {
            if(file==null)
                fc.cancelSelection();
            else
            {
                fc.setSelectedFile(file);
                fc.approveSelection();
            }
        });
        // Joining after the choice means the load or save has finished before anything is
        // asserted.
        t.join();
    }

    // "title: message" of the dialog that shows, which is then closed
    static String dialogMessage() throws Exception
    {
        JOptionPane pane = find(JOptionPane.class);
        // Title and message are read before setValue closes the dialog.
        String shown = ((Dialog) SwingUtilities.getWindowAncestor(pane)).getTitle()+": "+pane.getMessage();
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        return shown;
    }

    // waits up to ten seconds for work on another thread, such as a student method
    static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // 100 tries 100 ms apart make ten seconds. The check after the loop still counts work that
        // finishes during the last sleep.
        for(int i=0;i<100 && !done.getAsBoolean();i++)
            Thread.sleep(100);
        if(!done.getAsBoolean())
            throw new AssertionError("timed out");
    }

    // waits up to ten seconds for a showing component of that type
    static <T extends Component> T find(Class<T> type) throws InterruptedException
    {
        for(int i=0;i<100;i++)
        {
            // getWindows also returns hidden and disposed windows, hence the isShowing check
            // below.
            for(Window w:Window.getWindows())
            {
                T c = find(w, type);
                if(c!=null)
                    return c;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no "+type.getSimpleName()+" shows");
    }

    private static <T extends Component> T find(Component c, Class<T> type)
    {
        // Only showing components count, so a closed dialog from an earlier test is never picked.
        if(type.isInstance(c) && c.isShowing())
            return type.cast(c);
        if(c instanceof Container)
            for(Component child:((Container) c).getComponents())
            {
                T t = find(child, type);
                if(t!=null)
                    return t;
            }
        return null;
    }
}
