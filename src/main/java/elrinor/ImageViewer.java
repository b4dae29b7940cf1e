package elrinor;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A generic image viewer that can open, save and load images.
 * Multiple viewers can be launched within the same session.
 * Multiple images can be stored within memory.
 */
public class ImageViewer extends BasicViewer
{
    private static final long serialVersionUID = 1L;
    private static ArrayList<Picture> myImages;
    private static ArrayList<ImageViewer> viewerList;
    private int viewerId;
    private static int viewerCount=1;
    private static Image currentImage = null;
    private static int currentViewerId;
    
    // static initializations upon first instance
    public ImageViewer()
    {
        super();
        System.out.println("Launching image viewer...");
        // Ids come from a shared counter that initViewer increments. Viewers built with an
        // explicit number also advance it, e.g. after viewers 1 and 7 the next default viewer gets
        // 3.
        viewerId = viewerCount;
        // The shared lists are created only by the first default viewer. Every later viewer adds
        // itself to them.
        if(viewerCount==1)
        {
            myImages = new ArrayList<Picture>();
            viewerList = new ArrayList<ImageViewer>();
        }
        initViewer();
        System.out.println("Done");
    }
    public static void main(String[] args)
    {
        new ImageViewer();
    }
    // constructor used when setting an image into a viewer with a given id
    public ImageViewer(int viewerNumber)
    {
        super();
        // The caller chooses the id, and it is not checked for uniqueness.
        viewerId = viewerNumber;
        initViewer();
    }
    private void initViewer()
    {
        setTitle("Image Viewer "+viewerId);
        viewerList.add(this);
        viewerCount++;
        setFileExtensions();
        drawingPanel.addMouseListener(new MouseHandler());
        setVisible(true);
    }
    private void setFileExtensions()
    {
        dfc.addChoosableFileFilter(new ImageFileFormatFilter());
    }
    protected Displayable createGraphic(JPanel p,String fileName)
    {
        // Once the file is read, drops the image registered under this viewer's id before the new
        // one is added, so each id keeps at most one image.
        Picture img = new Picture(fileName);
        removeCurrentImage();
        updateImage(img);
        return img;
    }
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
    private void updateImage(Picture img)
    {
        currentImage = img;
        myImages.add(img);
        img.setParent(this);
        // set the picture panel size compatible with the image size
        setSize(Math.max(500, img.getWidth()+10), Math.max(400, img.getHeight()+70));
        // image appears if myGraphic is null
        if(myGraphic==null)
            myGraphic = img;
        // update screen
        repaint();
    }
    private void removeCurrentImage()
    {
        Image img = getImage(viewerId);
        if(img != null)
            myImages.remove(img);
    }
    protected Displayable createGraphic(JPanel p)
    {
        removeCurrentImage();
        Picture img = new Picture();
        img.setParent(this);
        updateImage(img);
        return img;
    }
    protected void saveGraphic(String fileName)
    {
        ((Picture) getImage(viewerId)).saveImage(fileName);
    }
    // get the current image
    // (i.e.,) the image associated with the current viewer
    public synchronized static Image getImage()
    {
        return currentImage;
    }
    // create an image for the given viewer number
    // pixel type = Color
    // if a picture already exists with this attribute, delete the previously existing picture
    public synchronized static Image createImage(int viewerNumber, Color[][] c)
    {
        Image img = new Picture(c);
        setImage(viewerNumber, img);
        // Returns the Picture that setImage built and stored, not img.
        return getImage();
    }
    // create an image with the current viewer number
    public synchronized static Image createImage(Color[][] c)
    {
        Image img = new Picture(c);
        setImage(currentViewerId,img);
        return getImage();
    }
    // set a passed image in viewer at location ViewerNumber
    public static void setImage(int viewerNumber, Image image)
    {
        if(image instanceof Picture)
        {
        // Replaces any image already stored under this viewer number.
        Picture targetImage = locateImage(viewerNumber);
        if(targetImage != null) // image being modified is already part of list
        {
            myImages.remove(targetImage);   // remove it from list
        }
        ImageViewer targetViewer = locateViewer(viewerNumber);
        if(targetViewer == null)            // no existing viewer available for viewer id
            targetViewer = new ImageViewer(viewerNumber);  // create viewer with that id
        // Attaches a new Picture built from the passed image.
        targetViewer.createGraphic(new Picture((Picture)image)); // set passed image to that viewer/graphic
        }
        else
        {
            System.out.println("Set image failed");
        }
    }
    // attach passed img to this viewer              
    private void createGraphic(Picture img)
    {
        // create a graphic from an existing image
        if(img!=null)
        {
            updateImage(img);
            myGraphic = img;
        }
        else
        {
            System.out.println("Create graphic failed: this/img is null");
        }
    }
    // locate a viewer that has the given number
    private static ImageViewer locateViewer(int number)
    {
        ImageViewer viewer = null;
        // When ids repeat, the last matching viewer is returned.
        for(int i=0;i<viewerList.size();i++)
           if(viewerList.get(i).getViewerId()==number)
               viewer = viewerList.get(i);
        return viewer;
    }
    // Get current image in a viewer of given number
    public static Image getImage(int number)
    {
        return locateImage(number);
    }
    // Locate an image in myImages that has the given number
    private static Picture locateImage(int number)
    {
        Picture img = null;
        // When numbers repeat, the last matching image is returned.
        for(int i=0;i<myImages.size();i++)
           if(myImages.get(i).getNumber()==number)
               img = myImages.get(i);
        return img;
    }

    public int getViewerId()
    {
        return viewerId;
    }
    // set the current image = this viewer image
    protected void setCurrentImage()
    {
        // Null when no image is stored under this viewer's id.
        currentImage = getImage(viewerId);
    }
    // pixel operations for this type
    @Override
    protected void executeInstanceMethod(Method m, Class<?> codeClass) throws ElrinorException 
    {
        // set the current image with the current frame 
        setCurrentImage();
        // Shared by all viewers and set before the thread starts, so createImage(Color[][]) in
        // student code targets this viewer. A later run in another viewer changes it.
        currentViewerId = viewerId;
        statusLabel.setText("Executing method "+m.getName()+" in class "+codeClass.getName());
        new StudentCodeThread(m,codeClass).start();
    }

    private class MouseHandler implements MouseListener
    {
        @Override
        public void mouseClicked(MouseEvent arg0) {}
        @Override
        public void mouseEntered(MouseEvent arg0) {}
        @Override
        public void mouseExited(MouseEvent arg0) {}
        @Override
        public void mousePressed(MouseEvent arg0) 
        {
            // Shows the press position in drawing-panel pixels.
            int x = arg0.getX();
            int y = arg0.getY();
            statusLabel.setText(x+","+y);
        }    
        @Override
        public void mouseReleased(MouseEvent arg0) {}
    }

    protected String getAboutMessage()
    {
        String s = "Elrinor\n";
        s += "Alex Morgan\n";
        s += "Department of Computer Science\n";
        s += "Example University\n";
        s += "amorgan@mail.example\n";
        s += "Version 2.03\n";
        s += "February 3, 2012\n\n";
        s += "(c) Copyright Elrinor contributors and others 2009,2010,2011,2012.  All rights reserved.\n";
        s += "Visit http://docs.example/elrinor";
        return s;
    }
}
