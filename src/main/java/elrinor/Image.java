package elrinor;

import java.awt.Color;

/**
 * A picture as student code sees it: its size, and its pixels one by one, by rows, by columns
 * and by rectangles. Rows are the outer index of the arrays, x counts columns and y rows.
 */
public interface Image
{
    int getHeight();

    int getWidth();

    /**
     * Indexed [y][x]: row first, then column.
     */
    Color[][] getPixelColors();

    void setPixelColors(Color[][] data);

    Color getPixelColor(int x, int y);

    void setPixelColor(int x, int y, Color c);

    Color[] getRow(int row);

    void setRow(int row, Color[] c);

    Color[] getColumn(int col);

    /**
     * Covers w columns and h rows from column x, row y; (1,0,2,1) is (1,0) and (2,0).
     */
    Color[][] getRectangle(int x, int y, int w, int h);

    void setRectangle(int x, int y, Color[][] c);
}
