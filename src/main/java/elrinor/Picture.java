package elrinor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

/**
 * Picture class
 * 
 * Holds the pixel data of an image and lets it be read, changed, displayed and saved.
 *
 */
class Picture implements Image, Displayable {
	private int width, height; // size of picture
	
	private static final int DEFAULT_WIDTH = 200;
	private static final int DEFAULT_HEIGHT = 150;
	
	private static final Color DEFAULT_COLOR = Color.YELLOW;
	private String magicNumber; /** Image header containing the special magic number 'P6' and specifications **/
	private BufferedImage image; /** Contains colour data **/
	private WritableRaster raster; /** Doubly-indexed array for accessing raster data **/
	private ImageViewer parent;
	private static String[] supportedImageFormats = ImageIO.getReaderFormatNames();
	
    /**
     * Read an image file into a picture.
     * @param filename
     */
    public void readImageFile(String filename) {
        try {
            File file = new File(filename);
            if (file.isFile()) {
                image = ImageIO.read(file);
            } else {
                // Try to open as a URL.
                URL url = this.getClass().getResource(filename);
                if (url == null) {
                    url = new URL(filename);
                }
                image = ImageIO.read(url);
            }
           
        } catch (IOException e) {
              throw new RuntimeException("Could not open file: " + filename);
        }
        // ImageIO.read returns null when no reader understands the data, so this catches readable
        // but unrecognised files.
        if (image == null) {
             throw new RuntimeException("Invalid image file: " + filename);
        }
    }
    
	/**
	 * Copy constructor
	 * 
	 * @param img Image to copy from
	 */
	public Picture(Picture img) {
		this.width = img.getWidth();
		this.height = img.getHeight();
		// The source raster is packed into the same byte layout the PPM reader produces, so both
		// paths share renderImage and the copy gets its own BufferedImage.
		byte[] imageData = new byte[width*height*3];
		
		int[] rgb =img.raster.getPixels(0,0,width,height,new int[width*height*3]);
		
		for(int i=0; i<imageData.length; i+=3) {
			// The casts wrap 128..255 to negative bytes; renderImage undoes this.
			imageData[i]=(byte)rgb[i];
			imageData[i+1]=(byte)rgb[i+1];
			imageData[i+2]=(byte)rgb[i+2];
		}
		renderImage(imageData);
	}
	
	public Picture(String fileName) {
		// Without a dot, lastIndexOf gives -1 and the whole name is used as the suffix; ImageIO's
		// reader names decide which path is taken, and everything else is treated as binary PPM.
		String suffix = fileName.substring(fileName.lastIndexOf('.')+1);
        suffix = suffix.toLowerCase(); 
        
        if (isSupportedFormat(suffix))
        {
            readImageFile(fileName);
            width=image.getWidth();
            height=image.getHeight();
            // ImageIO may read a palette or an alpha channel; the rest of Picture takes TYPE_INT_RGB
            BufferedImage read = image;
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, width, height, read.getRGB(0, 0, width, height, null, 0, width), 0, width);
            this.raster=image.getRaster();
        }
		else {
			File imageFile = new File(fileName);
			try {
				FileInputStream fis = new FileInputStream(imageFile);
				DataInputStream dis = new DataInputStream(fis);
				int fileSize = dis.available();
				readHeader(dis);
				
				int dataSize = width * height * 3;
				byte[] imageData = new byte[dataSize];
				dis.close();
				// reopen and skip the header to reach the raw pixel data at the end of the file
				fis = new FileInputStream(imageFile);
				dis = new DataInputStream(fis);
				// The header length is taken as whatever precedes the last width*height*3 bytes,
				// so the file must end exactly at the pixel data; trailing bytes would shift every
				// pixel. fileSize comes from available() before any read, which for a fresh file
				// stream is the full length.
				dis.skipBytes(fileSize - dataSize);
				dis.read(imageData);
				dis.close();
				renderImage(imageData);
			}
			catch (IOException e) {
				throw new RuntimeException("Could not open file: " + fileName);
			} catch (BadImageFormatException e) {
				throw new RuntimeException("Bad magic number: expected P6, got " + e.getMessage());
			}
		}
	}

    private boolean isSupportedFormat(String suffix)
    {
        for (String s: supportedImageFormats)
        	if (s.equals(suffix)) return true;
        return false;
    }
	

	
	/**
	 * Default constructor; 
	 * 
	 * @see Picture(int, int)
	 */
	public Picture() {
		this(DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}
	
	/**
	 * Parametrized constructor
	 * 
	 * @param c 2d-Array of {@code Color}
	 * @see setPixelColors(Color[][] data)
	 */
	public Picture(Color[][] c) {
		// The outer array is rows, so width comes from the first row; an empty array throws here.
		this(c[0].length,c.length);
		setPixelColors(c);
	}
	
	/**
	 * Parametrized constructor
	 * <p>
	 * Initializes {@code BufferedImage image} filled with the default colour.
	 * 
	 * @param w 
	 * @param h
	 */
	public Picture(int w, int h) {
		width = w;
		height = h;
		
		byte[] imageData = new byte[width*height*3];
		Color c=DEFAULT_COLOR;
		for(int i=0; i<imageData.length; i+=3) {
			imageData[i]=(byte)c.getRed();
			imageData[i+1]=(byte)c.getGreen();
			imageData[i+2]=(byte)c.getBlue();
		}
		renderImage(imageData);
	}
	
	public int getNumber() {
		return parent.getViewerId();
	}
	
	/**
	 * Necessary and thier purpose is to show up the image on the Imageviewer window!
	 * 
	 * @param g {@code Graphics} to draw the image on.
	 */
	@Override
	public void display(Graphics g) {
		if (g != null && image != null) {
			g.drawImage(image, 0, 0, Color.RED, null);
		}
	}
	
	
	/**
	 * Glues byte-array image data onto image.  
	 * 
	 * @param imageData byte-array image data to glue onto image
	 */
	private void renderImage(byte[] imageData) {
		image = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
        raster = image.getRaster();
		// The bound i<=length-3 stops before a trailing partial pixel, so a short array leaves the
		// remaining pixels black rather than throwing.
		for(int i=0; i<=(imageData.length-3); i+=3) {
			// Bytes are signed in Java, so values 128..255 arrive as -128..-1; adding 256 restores
			// them, e.g. (byte)200 is -56 and -56+256 gives 200.
			int red = (imageData[i]<0)?imageData[i]+256:imageData[i];
			int green = (imageData[i+1]<0)?imageData[i+1]+256:imageData[i+1];
			int blue = (imageData[i+2]<0)?imageData[i+2]+256:imageData[i+2];
			
			// Pixels are stored row by row, three bytes each; with width 200, byte index 1203 is
			// pixel 401, which is row 2, column 1.
			int row = i / (3 * width);
			int col = (i / 3) % width;
			
			Color c = new Color(red,green,blue);
			
			raster.setPixel(col, row, getRGBArray(c));
		}
	}
	
	
	private void updateImage() {
		if(parent!=null) parent.repaint();
	}
	
	/**
	 * Morphs a {@code Color}-instance into {@code int[]} in order for {@code setPixel(int pixel, int data)} to work properly on {@code Raster}!
	 * 
	 * @param c {@code Color}-instance to be morphed in
	 * @return {@code int[]} representing RGB of an at a specific position of {@code raster}
	 */
	private int[] getRGBArray(Color c) {
		int rgb[] = new int[3];
		rgb[0]=c.getRed();
		rgb[1]=c.getGreen();
		rgb[2]=c.getBlue();
		return rgb;
	}
	
	
	/**
	 * Reads info about image from DataInputSteam according to assumption that it's a P6 (binary PPM) file.
	 * 
	 * @param dis DataInputStream in ordr to read in info about image from.
	 * @throws BadImageFormatException in case the magic number is not 'P6'
	 */
	private void readHeader(DataInputStream dis) throws BadImageFormatException {
		Scanner scanner = new Scanner(dis);
		magicNumber = getNextField(scanner);
		//check load-process
		if (!magicNumber.equals("P6")) throw new BadImageFormatException(magicNumber);
		width = Integer.parseInt(getNextField(scanner));
		height = Integer.parseInt(getNextField(scanner));
		// The maximum sample value is parsed only to consume it; samples are always read as single
		// bytes, so values above 255 are not handled.
		Integer.parseInt(getNextField(scanner)); // this is the scale, should be
									// 255
	}
	/**
	 * Get next field that is not a comment (a comment is a line starting with
	 * '#'). The returned token might be part of the previous line.
	 * 
	 * @param scanner
	 *            The current scanner.
	 * @return The next field that is not a comment.
	 */
	private String getNextField(Scanner scanner) {
		String token = null;
		while (scanner.hasNext()) {
			token = scanner.next();
			// Any token containing '#' counts as a comment start, and the rest of its line is
			// discarded; if the input runs out, the last token seen, or null when there were none,
			// is returned.
			if (token.indexOf('#') == -1) {
				break;
			}
			scanner.nextLine();
		}
		return token;
	}
	
	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public Color[][] getPixelColors() {
		return getRectangle(0, 0, width, height);
	}

	@Override
	public void setPixelColors(Color[][] data) {
		int h = data.length;
		int w = data[0].length;
		// Data whose size differs from the picture is ignored without any signal.
		if(w==width && h==height) {
			setRectangle(0, 0, data);
			updateImage();
		}
	}

	@Override
	public Color getPixelColor(int x, int y) {
		// Reads through BufferedImage.getRGB, while getColor reads the raster; both give the same
		// colour for this TYPE_INT_RGB image.
		return new Color(image.getRGB(x, y));
	}
	
	/**
	 * Reads colour-information at a given position from image.
	 * 
	 * @param x x-position in pixels
	 * @param y y-position in pixels
	 * @return Color at given position from image
	 */
	private Color getColor(int x, int y) {
		int[] rgb = new int[3];
		rgb=raster.getPixel(x, y, rgb);
		return new Color(rgb[0], rgb[1], rgb[2]);
	}

	@Override
	public void setPixelColor(int x, int y, Color c) {
		raster.setPixel(x, y, getRGBArray(c));
		updateImage();
	}

	@Override
	public Color[] getRow(int row) {
		if(row>=0 && row<height) {
			Color[] c = new Color[width];
			for(int i=0;i<width;i++) {
				c[i]=getColor(i, row);
			}
			return c;
		}
		return null;
	}

	@Override
	public void setRow(int row, Color[] c) {
		if(row>=0 && row<height) {
			for(int i=0;i<width;i++) {
				raster.setPixel(i, row, getRGBArray(c[i]));
			}
		}
	}

	@Override
	public Color[] getColumn(int col) {
		if(col>=0 && col<width) {
			Color[] c = new Color[height];
			for(int x=0;x<height;x++) {
				c[x]=getColor(col, x);
			}
			return c;
		}
		return null;
	}
	
	/**
	 * Like setRow, this does not repaint, and c must hold at least height colours.
	 */
	public void setColumn(int col, Color[] c) {
		if(col>=0 && col<width) {
			for(int y=0;y<height;y++) {
				raster.setPixel(col, y, getRGBArray(c[y]));
			}
		}
	}

	@Override
	public Color[][] getRectangle(int x, int y, int w, int h) {
		Color[][] c = new Color[h][w];
		for(int i=0; i<c.length;i++) {
			for(int j=0; j<c[i].length;j++) {
				c[i][j]=getPixelColor(x+j, y+i);
			}
		}
		return c;
	}

	@Override
	public void setRectangle(int x, int y, Color[][] c) {
		for(int i=0; i<c.length;i++) {
			for(int j=0; j<c[i].length;j++) {
				// Each pixel goes through setPixelColor, so a repaint is requested per pixel.
				setPixelColor(x+j, y+i, c[i][j]);
			}
		}
	}
	
	
	/**
	 * String-representation of an image.
	 * It's format of String representation is width:{@code int}x height:{@code int}.
	 * @return a String-representation of the given image.
	 */
	@Override
	public String toString() {
		return width+"x"+height;
	}

	void setParent(ImageViewer viewer) {
		parent=viewer;
		// Repainting right away shows the picture as soon as it is attached.
		parent.repaint();
	}
	
	
    /**
     * Write a picture to a file.
     * @param fileName
     */
    
    public void saveImage(String fileName) {
		String suffix = fileName.substring(fileName.lastIndexOf('.')+1);
        suffix = suffix.toLowerCase(); 

        // Only these three suffixes go through ImageIO; every other name, including those readable
        // on load, is written as binary PPM.
        if (suffix.equals("jpg") || suffix.equals("png") || suffix.equals("gif")) {
            try {
                ImageIO.write(image, suffix, new File(fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
		else {
			File imageFile = new File(fileName);
			FileOutputStream fos = null;
			
			byte[] imageData = new byte[width*height*3];

			try {
				fos = new FileOutputStream(imageFile);
				DataOutputStream dos = new DataOutputStream(fos);
				int[] rgb =raster.getPixels(0,0,width,height,new int[width*height*3]);
				for (int i=0; i<imageData.length; i+=3)
				{
					imageData[i]=(byte)rgb[i];
					imageData[i+1]=(byte)rgb[i+1];
					imageData[i+2]=(byte)rgb[i+2];
				}
				// The header mirrors what readHeader expects: magic number, width, height and a
				// maximum value of 255.
				String header="P6\n"+width+" "+height+"\n255\n";
				dos.writeBytes(header);
				dos.write(imageData);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			finally{
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
    }


	/**
	 * Compares given {@code Picture}-instance with this one by their viewer ids.
	 * 
	 * @param another {@code Picture}-instance to be compared with this
	 * @return true if given {@code Pictuer} equals this one. 
	 */
	boolean equals(Picture another) {
		// Two pictures are equal only when attached to viewers with the same id; getNumber throws
		// if either has no parent.
		if (this.getNumber() == another.getNumber()) {
			return true;
		}
		else {
			return false;
		}
	}

}
