/*
 * Base Swing frame for viewers that paints a Displayable graphic in a yellow panel and lets the
 * user load a compiled .class file at run time and run its public no-argument methods as menu
 * commands. Every menu item shares one ActionEventHandler, which dispatches on the item label;
 * New, Open, Save and About hand off to abstract methods that subclasses implement. Loading a
 * class records its path and simple name. Each later reload or run defines the class afresh
 * through a new MyClassLoader, so recompiled code is picked up, and reloads rebuild the "My Ops"
 * menu from its methods. Choosing an op looks up its method name in customOps and passes the
 * Method to the subclass's executeInstanceMethod, which may run it on a new instance through
 * StudentCodeThread.
 */
package elrinor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

// Base viewer
// All common features are implemented here
// All class-specific features are implemented in the sub classes
// Common features include loading of code, and dynamic insertion of user operations into
// the program menu
abstract class BasicViewer extends JFrame
{
    private static final long serialVersionUID = 1L;
    /**
     * Simple class name taken from the chosen class file and passed to defineClass.
     */
    private String studentClassName;
    /**
     * Null until the first load, then replaced by a fresh definition each time reloadStudentClass
     * runs.
     */
    private Class<?> studentClass;                   // student-typed class
    /**
     * Graphic painted by DrawPanel; null until New, Open or a subclass sets it.
     */
    protected Displayable myGraphic;
    /**
     * Mode codes that tell locateFile whether to show an open or a save dialog.
     */
    private final int FILE_OPEN = 1;
    private final int FILE_SAVE = 2;
    protected DrawPanel drawingPanel;
    /**
     * Lets inner classes refer to the frame, where a bare this would mean the inner instance.
     */
    protected JFrame self = this;
    private Container cp;
    protected JPanel statusBar;
    protected JLabel statusLabel;
    protected JMenuBar menuBar;
    protected JMenu fileMenu;
    protected JMenu codeMenu;
    protected JMenu helpMenu;
    /**
     * One listener for every fixed menu item and each My Ops item; it dispatches on the item's
     * label, which Swing uses as the action command.
     */
    private ActionEventHandler aeh;
    private JMenu customOp;
    /**
     * Chooser for data files; subclasses add their filters to it after this constructor has run.
     */
    protected JFileChooser dfc;
    /**
     * Chooser limited to .class files, used by Load.
     */
    private JFileChooser cfc;
    /**
     * Maps My Ops labels to method names; a lookup uses the first matching entry.
     */
    private ArrayList<UserOp> customOps;
    /**
     * Set once a class file has been chosen; Reload does nothing until then.
     */
    public boolean studentClassLoaded;
    private JMenuItem reloadMenuItem;
    protected static BasicViewer currentViewer;

    protected void setFileExtension(String desc, String ext)
    {
        // A null extension leaves the chooser unchanged; desc "PPM" with ext "ppm" adds a filter
        // titled "PPM files".
        if(ext!=null)
        {
            dfc.addChoosableFileFilter(new FileNameExtensionFilter(desc+" files",ext));
            dfc.setDialogTitle("Select file to open");
        }
    }

    /**
     * Pairs a My Ops label with the method it runs; addUserOp gives both the same name.
     */
    private class UserOp {
    	private String command;
    	private String methodName;

    	public UserOp(String opName, String mName) {
    		command = opName;
    		methodName = mName;
    	}
    	
    	private String getMethodName() {
    		return methodName;
    	}
    }

    /**
     * Only records the pair; the matching menu item is added separately by addUserOp.
     */
    protected void addOperation(String opName, String methodName) {
        customOps.add(new UserOp(opName,methodName));
    }
    
    // Constructor = setup the window, add standard menu bar, etc.
    public BasicViewer() 
    {
        setTitle("Basic Viewer 1.0");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        cp = this.getContentPane();
        cp.setLayout(new BorderLayout());
        drawingPanel = makeDrawingPanel();
        statusBar = createStatusBar();
        cp.add(drawingPanel,BorderLayout.CENTER);
        cp.add(statusBar,BorderLayout.SOUTH);
        // Created before buildMenu because each item registers this listener as it is built.
        aeh = new ActionEventHandler();
        buildMenu();
        // Entries are added only after a class is loaded, so creating the list after buildMenu is
        // enough.
        customOps = new ArrayList<UserOp>();
        // Both choosers start in the working directory; the data chooser keeps the all-files
        // filter next to any subclass filters.
        dfc = new JFileChooser(".");
        dfc.setAcceptAllFileFilterUsed(true);
        cfc = new JFileChooser(".");
        cfc.setAcceptAllFileFilterUsed(false);
        cfc.setDialogTitle("Select class file to load");
        cfc.setFileFilter(new FileNameExtensionFilter("Java Class Files","class"));
        // Sizes the frame to the panel's 500x400 preferred size plus the status bar and menu bar.
        pack();
    }

    protected void buildMenu() {
        menuBar = new JMenuBar();
        fileMenu = new JMenu("File");
        codeMenu = new JMenu("Code");
        JMenuItem menuItem;
        menuItem = new JMenuItem("New");
        menuItem.addActionListener(aeh);
        fileMenu.add(menuItem);
        menuItem = new JMenuItem("Open");
        menuItem.addActionListener(aeh);
        fileMenu.add(menuItem);
        menuItem = new JMenuItem("Save");
        menuItem.addActionListener(aeh);
        fileMenu.add(menuItem);
        menuItem = new JMenuItem("Load");
        menuItem.addActionListener(aeh);
        codeMenu.add(menuItem);
        reloadMenuItem = new JMenuItem("Reload");
        reloadMenuItem.addActionListener(aeh);
        // Stays disabled until loadClass has a file to reload.
        reloadMenuItem.setEnabled(false);
        codeMenu.add(reloadMenuItem);
        menuItem = new JMenuItem("Add Op");
        menuItem.addActionListener(aeh);
        codeMenu.add(menuItem);
        menuItem = new JMenuItem("Duplicate");
        menuItem.addActionListener(aeh);
        fileMenu.add(menuItem);
        menuItem = new JMenuItem("Exit");
        menuItem.addActionListener(aeh);
        fileMenu.add(menuItem);
        menuBar.add(fileMenu);
        menuBar.add(codeMenu);
        // add operation menu for custom ops
        customOp = new JMenu("My Ops");
        menuBar.add(customOp);
        helpMenu = new JMenu("Help");
        menuItem = new JMenuItem("About");
        menuItem.addActionListener(aeh);
        helpMenu.add(menuItem);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
    }

    protected DrawPanel makeDrawingPanel() {
        DrawPanel p = new DrawPanel();
        p.setPreferredSize(new Dimension(500,400));
        // Null layout, since the panel holds no laid-out children and is only painted.
        p.setLayout(null);
        p.setBackground(Color.YELLOW);
        return p;
    }

    private JPanel createStatusBar() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        statusLabel = new JLabel("None");
        panel.add(statusLabel,BorderLayout.CENTER);
        panel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        return panel;
    }

    protected class DrawPanel  extends JPanel 
    {
        private static final long serialVersionUID = 1L;

        @Override
        public void paintComponent(Graphics g)
        {
            // Clears to the background colour before the graphic is drawn over it.
            super.paintComponent(g);
            // Only the yellow background is painted until a graphic has been created or opened.
            if(myGraphic!=null)
                myGraphic.display(g);
        }
    }

    private String locateFile(JFileChooser fc, int mode)
    {
        String fileName = null;
        // Stays CANCEL_OPTION for any mode other than the two codes, so such a call returns null
        // without showing a dialog.
        int retVal = JFileChooser.CANCEL_OPTION;
        if(mode==FILE_OPEN)
        {
            retVal = fc.showOpenDialog(null);
        }
        else if(mode==FILE_SAVE)
        {
            retVal = fc.showSaveDialog(null);
        }
        // Cancel, close and error all return null, which callers treat as no file chosen.
        if(retVal==JFileChooser.APPROVE_OPTION)
        {
            fileName = fc.getSelectedFile().getPath();
        }
        return fileName;
    }

    private class ActionEventHandler implements ActionListener
    {
        /**
         * Full path of the chosen class file, kept for every later reload.
         */
        private String studentClassFile;
               
        @Override
        public void actionPerformed(ActionEvent arg0) 
        {
            if(arg0.getActionCommand().equals("Duplicate"))
            {
                statusLabel.setText("Duplicating...");
                try 
                {
                    // Builds another frame of the runtime subclass through its no-argument
                    // constructor; if that fails, only a stack trace is printed.
                    BasicViewer t = (BasicViewer) self.getClass().newInstance();
                    t.setVisible(true);
                } 
                catch (InstantiationException e) 
                {
                    e.printStackTrace();
                } 
                catch (IllegalAccessException e) 
                {
                    e.printStackTrace();
                }
            }
                
            // This chain is separate from the Duplicate check above; commands it does not match
            // reach the final else and are looked up as custom ops.
            if(arg0.getActionCommand().equals("About"))
            {
                JOptionPane.showMessageDialog(self, getAboutMessage());
            }
            else if(arg0.getActionCommand().equals("Exit"))
            {
                statusLabel.setText("Exiting program...");
                // Disposes only this frame; other viewer windows stay open.
                self.dispose();
            }
            else if(arg0.getActionCommand().equals("New"))
            {
                // Replaces any current graphic with a new one supplied by the subclass.
                myGraphic = createGraphic(drawingPanel);
                statusLabel.setText("Creating graphic.."+myGraphic);
            }
            else if (arg0.getActionCommand().equals("Open"))
            {
                String fileName = locateFile(dfc,FILE_OPEN);
                // A cancelled dialog leaves the current graphic unchanged.
                if(fileName != null)
                {
                    statusLabel.setText("Reading graphic from file..."+fileName);
                    myGraphic = createGraphic(drawingPanel,fileName);
                }
            }
            else if (arg0.getActionCommand().equals("Save"))
            {
                String fileName = locateFile(dfc,FILE_SAVE);
                if(fileName != null)
                {
                    statusLabel.setText("Saving graphic to file...");
                    saveGraphic(fileName);
                }
            }
            else if (arg0.getActionCommand().equals("Load"))
            {
                loadClass();
            }
            else if (arg0.getActionCommand().equals("Reload"))
            {
                if(studentClassLoaded)
                {
                    // Rebuilds My Ops from the class file as it is on disk now, so methods added
                    // or removed since the last load are reflected.
                    resetUserOps(studentClassName);
                }
            }
            else if (arg0.getActionCommand().equals("Add Op"))
            {
                locateMethod();
            }
            else            // placeholder for additional operations
            {
                String s = arg0.getActionCommand();
                String methodName = null;
                // Linear search by label; the first entry with this command supplies the method
                // name.
                for(int i=0;i<customOps.size();i++) {
                	if(s.equals(customOps.get(i).command)) {
                		methodName = customOps.get(i).getMethodName();
                		break;
                	}
                }
                // A label with no registered op leads only to the repaint below.
                if(methodName!=null) {
                	statusLabel.setText("Executing "+methodName);
                	try
                	{
                		// locate the user class
                		reloadStudentClass();
                		// Reloading before every run means the latest compiled version of the
                		// class file is executed.
                		statusLabel.setText("Locating "+studentClassName);
                		// A null parameter-type array means no parameters, so only a no-argument
                		// method declared in the class itself is found; one removed since the menu
                		// was built raises NoSuchMethodException, which is printed.
                		Method m = studentClass.getDeclaredMethod(methodName,null);
                		// The subclass decides how the method runs, for example on a
                		// StudentCodeThread.
                		executeInstanceMethod(m,studentClass);
                	} 
                	catch (SecurityException e) {
                		e.printStackTrace();
                	} catch (NoSuchMethodException e) {
                		e.printStackTrace();
                	} catch (IllegalArgumentException e) {
                		e.printStackTrace();
                	} catch (ClassNotFoundException e) {
                		e.printStackTrace();
                	} catch (ElrinorException e) 
                	{
                		// Errors reported by the subclass are shown to the user in a dialog rather
                		// than on the console.
                		JOptionPane.showMessageDialog(self, e.getMessage(),"Elrinor Error", JOptionPane.ERROR_MESSAGE);
                	}
                }
            }
            // Redraws after every command so that a new, opened or changed graphic appears.
            repaint();
        }

        private void loadClass() 
        {
            studentClassFile = locateFile(cfc,FILE_OPEN);
            if(studentClassFile != null) 
            {
                // The class name below is the text between the last backslash and the last dot, so
                // C:\work\Negate.class yields Negate.
                statusLabel.setText("Reading file "+studentClassFile);
                // get class name from file name.  Assume package hasn't been declared.
                studentClassName = 
                        studentClassFile.substring(
                                studentClassFile.lastIndexOf('\\')+1,
                                studentClassFile.lastIndexOf('.'));
                statusLabel.setText("Loading student class..."+studentClassName);
                // The flag and the Reload item are set before resetUserOps, so they stay set even
                // if defining the class then fails.
                studentClassLoaded = true;
                reloadMenuItem.setEnabled(true);
                resetUserOps(studentClassName);
            }
            else 
            {
                // Reached when the dialog is cancelled, in which case studentClassFile is null.
                statusLabel.setText("Failed to load file "+studentClassFile);
            }
        }

        private final void resetUserOps(String studentClassName) 
        {
            try 
            {
                // On failure the trace is printed and the existing My Ops menu is left as it was.
                reloadStudentClass();
            } 
            catch (ClassNotFoundException e) 
            {
                e.printStackTrace();
                return;
            }
            Method[] m = studentClass.getDeclaredMethods();
            // Removes only the menu items; customOps keeps its entries.
            customOp.removeAll();
            for(int i=0;i<m.length;i++) {
                // addUserOp drops methods that are not public or that need arguments.
                addUserOp(m[i].getName());
            }
        }

        private void reloadStudentClass() throws ClassNotFoundException
        {
        	// A new loader is needed for each call because one class loader can define a given
        	// class name only once; defining it again in the same loader throws LinkageError.
        	MyClassLoader mcl = new MyClassLoader();
        	studentClass = mcl.loadClass(studentClassName,studentClassFile);
        }

        private void locateMethod() 
        {
            // attach a popup listing the methods of the student class
            // the selected method is added to the custom ops menu
            statusLabel.setText("Adding op..");
            // list methods from the class
            try 
            {
                reloadStudentClass();
            } 
            catch (ClassNotFoundException e) 
            {
                e.printStackTrace();
            }
            Method[] m = studentClass.getDeclaredMethods();
            // insert popup menu items
            JPopupMenu pop = new JPopupMenu();
            PopUpListener pul = new PopUpListener();
            for(int i=0;i<m.length;i++) 
            {
                JMenuItem item = new JMenuItem(m[i].getName());
                item.addActionListener(pul);
                pop.add(item);
            }
            // This item has no listener, so choosing it just closes the popup.
            pop.add(new JMenuItem("Never mind"));
            // Shown at a fixed point, 50 pixels right of and below the drawing panel's top-left
            // corner.
            pop.show(drawingPanel, 50, 50);
        }

        private final void addUserOp(String methodSelected) 
        {
            Method mthd = null;
            try 
            {
                // getMethod finds only public methods, here ones with no parameters; for any other
                // method it throws NoSuchMethodException and mthd stays null.
                mthd = studentClass.getMethod(methodSelected,null);
            } catch (SecurityException e1) 
            {
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) 
            {
                // do nothing
            }
            if(mthd!=null) {
                // Each accepted name becomes a menu item labelled with that name, routed through
                // aeh to the custom-op branch.
                addOperation(methodSelected, methodSelected);
                JMenuItem m = new JMenuItem(methodSelected);
                m.addActionListener(aeh);
                customOp.add(m);
            }
        }

        private class PopUpListener implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                String methodSelected = arg0.getActionCommand();
                if(!methodSelected.equals("Never mind")) {
                    statusLabel.setText("Method "+methodSelected+" selected");
                    addUserOp(methodSelected);
                }
            }
        }
    }

    private class MyClassLoader extends ClassLoader {
    	/**
    	 * Reads the whole file named by scFile through a file: URL and defines a class from its
    	 * bytes under scName; any IOException is rethrown as ClassNotFoundException carrying the
    	 * name.
    	 */
    	public Class loadClass(String scName, String scFile) throws ClassNotFoundException {
            Class<?> result = null;
            try 
            {
                // Backslashes become forward slashes so that a Windows path forms a valid file
                // URL.
                String url = "file:"+scFile.replace('\\','/');
				URL myUrl = new URL(url);
                URLConnection connection = myUrl.openConnection();
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream  buffer = new ByteArrayOutputStream();
                // Reads one byte at a time until read returns -1 at the end of the stream.
                int data = input.read();
                 
                while(data != -1)
                {
                   buffer.write(data);
                   data = input.read();
                }                  
                input.close();
                byte[] classData = buffer.toByteArray();
                // Keeps only the part after the last slash; for a name without one, index is 0 and
                // the whole name is used.
                int index = scName.lastIndexOf('/')+1;
                // The bytes must hold a class whose binary name equals this string, otherwise
                // defineClass throws NoClassDefFoundError.
                result = defineClass(scName.substring(index),classData,0,classData.length);
            }
    		catch (IOException e) {
				throw new ClassNotFoundException(scName, e);
			}            
            return result;
    	}
    }

    /**
     * Pauses the calling thread; an interruption prints a trace and ends the wait early.
     */
    public static void delay(long millis)
    {
        try
        {
             Thread.sleep(millis);
        }
        catch(InterruptedException e)
        {
             e.printStackTrace();
        }
    }

    /**
     * Opens the named file as a graphic for the Open command.
     */
    protected abstract Displayable createGraphic(JPanel p, String fileName);

    /**
     * Builds a fresh graphic for the New command.
     */
    protected abstract Displayable createGraphic(JPanel p);

    /**
     * Writes the current graphic to the named file for the Save command.
     */
    protected abstract void saveGraphic(String fileName);

    /**
     * Runs a method chosen from My Ops; an ElrinorException it throws is shown in an error dialog.
     */
    protected abstract void executeInstanceMethod(Method m, Class<?> codeClass) throws ElrinorException;

    /**
     * Text shown by the About dialog.
     */
    protected abstract String getAboutMessage();

    /**
     * Runs one user method on its own thread, so a long-running method does not block the Swing
     * event thread that started it.
     */
    protected class StudentCodeThread extends Thread
    {
        Class studentClass;
        Method studentMethod;
        JFrame viewerFrame;

        public StudentCodeThread (Method m, Class<?> c)
        {
            studentMethod = m;
            studentClass = c;
        }
        
        public void run ()
        {
            try 
            {
                // Creates a new instance through the no-argument constructor on each run, then
                // calls the method with no arguments.
                studentMethod.invoke(studentClass.newInstance(),null);
            } catch (IllegalArgumentException e) 
            {
                e.printStackTrace();
            } catch (IllegalAccessException e) 
            {
                e.printStackTrace();
            } catch (InvocationTargetException e) 
            {
                e.printStackTrace();
                // The cause is the user method's exception; the message adds only the stack frames
                // that mention the user class name, for example "java.lang.ArithmeticException: /
                // by zero" followed by "Negate.run(Negate.java:12)".
                Throwable t = e.getCause();
                String msg = t.toString();
                StackTraceElement[] p = t.getStackTrace();
                for(int i=0;i<p.length;i++) {
                   String s = p[i].toString();
                   if(s.contains(studentClass.getName())) {
                       msg = msg+"\n"+s;
                   }
                }
				try {
					// The message is wrapped in ElrinorException and shown in the same error
					// dialog used when an op fails.
					throw new ElrinorException(msg);
				} catch (ElrinorException e1) {
	                JOptionPane.showMessageDialog(self, e1.getMessage(),"Elrinor Error", JOptionPane.ERROR_MESSAGE);
				}
            } catch (InstantiationException e) 
            {
                e.printStackTrace();
            }
            // Repaints once the method finishes so that its changes appear.
            repaint();
        }
    }
}
