/*
 * Keeps its own x/y position and draws its current image frame there, either at screen coordinates
 * or shifted by the camera offset. The sprite is mirrored whenever its direction is -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MovingSprite extends Sprite 
{
    private int posX;
    public int posY;

    public MovingSprite(Layer layer, int x, int y) 
    {
        super(layer);
        posX = x;
        this.posY = y;
    }
    
    public MovingSprite(Layer layer, int x, int y, int imgId) 
    {
        super(layer);
        posX = x;
        this.posY = y;
        setImage(imgId);
    }

    public final void setPosition(int x, int y) 
    {
        posX = x;
        this.posY = y;
    }

    /**
     * Subtracts Camera.offsetX/offsetY so that world positions become screen positions, and hands
     * plumes on to drawSprite, where draw passes null.
     */
    public final void drawRelative(Graphics graphics, short[] plumes) 
    {
        boolean mirror = ( this.direction == - 1 );
        drawSprite(graphics, this.image, this.frame, this.posX - Camera.offsetX, this.posY - Camera.offsetY, mirror, plumes);
    }

    public final void draw(Graphics graphics) 
    {
        boolean mirror = ( this.direction == - 1 );
        drawSprite(graphics, this.image, this.frame, this.posX, this.posY, mirror, null);
    }
}
