package elrinor;

import java.awt.Graphics;

/**
 * A graphic that a viewer can paint on its drawing panel.
 */
public interface Displayable
{
    /**
     * Draws with whatever Graphics the viewer passes when it paints its panel.
     */
    void display(Graphics g);
}
