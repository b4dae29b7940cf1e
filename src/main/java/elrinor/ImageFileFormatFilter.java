/*
 * Accepts directories and files whose extension is ppm or one of the reader format names that
 * ImageIO reports, for use as a file chooser filter.
 */
package elrinor;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

public class ImageFileFormatFilter extends FileFilter
{
    @Override
    public boolean accept(File f) 
    {
        // Accept all directories
        if(f.isDirectory()) return true;
        String ext = f.getName();
        // Takes the text after the last dot, so "photo.png" gives "png"; with no dot, lastIndexOf
        // returns -1 and the whole name is compared.
        ext = ext.substring(ext.lastIndexOf('.')+1);
        if(ext!=null)
        {
            // ppm
            if(ext.equals("ppm"))
                return true;
            // get valid formats dynamically
            String[] knownExtensions = ImageIO.getReaderFormatNames();
            for(String s:knownExtensions)
                if(ext.equals(s))
                    return true;
        }
        return false;
    }
    
    @Override
    public String getDescription() 
    {
        return "Image Files (*.jpg,*.bmp,*.gif,*.ppm,*.png)";
    }
}
