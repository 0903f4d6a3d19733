package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * This class handles full-screen transitions.
 * It manages two image buffers (the screen before and after the change)
 * and animates between them using various visual effects such as wipes, growing or
 * shrinking rectangles, and splits.
 *
 * Each frame, the effect is drawn into a composite buffer, which is then shown.
 */
public final class Transition {
    // Size of the transition buffer
    public int width;
    public int height;

    // Image buffers and corresponding graphics objects.
    // imageA: screen before the change
    // imageB: screen after the change
    // compositeImage: destination buffer where the effect is visible
    public Image imageA, imageB, compositeImage;
    public Graphics graphicsA, graphicsB, graphicsComposite;

    // Number of frames for the full transition animation
    public int totalFrames;
    // Current effect animation frame number
    public int elapsed;
    // Selects the effect: wipe, rectangle, split, etc.
    public int transitionType;
    // If true, image A moves along with the effect edge
    public boolean slideA;
    // If true, image B moves along with the effect edge
    public boolean slideB;
    // Border width for effect edges
    public int borderWidth;
    // Fill color for border lines/blocks
    public int color;

    // True if the transition is running
    public boolean active;
    // True if the image buffers have been created
    public boolean ready;
    // True while image A / image B have not been drawn yet;
    // the effect only advances once both are marked visible
    public boolean aHidden, bHidden;

    /*
     * Constructor sets up width and height for this transition.
     * Marks the transition as inactive until the buffers are created.
     */
    public Transition(int width, int height, GameCanvas canvas, GameWorld game) {
        this.width = width; // Width of transition buffer
        this.height = height; // Height of transition buffer
        this.active = false; // Not running yet
        this.ready = false; // Images not created yet
        this.totalFrames = 0;
        this.transitionType = 0;
        this.elapsed = 0;
        this.borderWidth = 1; // Default border width
        this.color = 0; // Black
        this.aHidden = false;
        this.bHidden = false;
    }

    /*
     * Creates all image buffers.
     * imageA will be the previous screen, imageB will be the next, compositeImage is the live effect buffer.
     */
    public final void createImages() throws Exception {
        // All three buffers are the same size, so one set of coordinates fits every effect.
        try {
            imageA = Image.createImage(this.width, this.height);
            imageB = Image.createImage(this.width, this.height);
            compositeImage = Image.createImage(this.width, this.height);
            graphicsA = imageA.getGraphics();
            graphicsComposite = compositeImage.getGraphics();
            graphicsB = imageB.getGraphics();
            // New buffers count as hidden until the caller draws into them and calls markAVisible
            // and markBVisible.
            this.bHidden = true;
            this.aHidden = true;
            this.ready = true;
        } catch (Exception ex) {
            this.aHidden = true;  // Force hidden when image creation fails
            this.aHidden = true;
            this.active = false;   // Cancel the effect immediately
            this.ready = false;
            throw ex;
        }
    }

    /*
     * Returns true if the buffers are ready and the transition is running.
     */
    public final boolean isActive() {
        if (this.active) {
            return this.ready;
        }
        return false;
    }

    /*
     * Call this each frame to show the transition effect.
     * Moves the effect one frame forward and draws the matching image to the given graphics.
     * While only one image is visible, that image is shown instead of the composite.
     */
    public final void render(Graphics mdGraphics) {
        // Reset the translation so drawing starts at (0, 0)
        mdGraphics.translate(-1 * mdGraphics.getTranslateX(), -1 * mdGraphics.getTranslateY());
        mdGraphics.setClip(0, 0, this.width, this.height);
        this.advance();
        // The last frame is drawn when elapsed equals totalFrames. Only the call after that ends
        // the effect, and that call falls through to drawing image B alone.
        if (this.elapsed > this.totalFrames) {
            // All frames shown; end the effect
            this.active = false;
        }
        if (isActive()) {
            if (!this.bHidden && !this.aHidden) {
                // Both visible: show composite
                mdGraphics.drawImage(this.compositeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }
            if (!this.aHidden) {
                // Only image A visible
                mdGraphics.drawImage(imageA, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }
            if (!this.bHidden) {
                // Only image B visible
                mdGraphics.drawImage(imageB, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }
        } else if (!this.bHidden) {
            // Show only image B if transition is over
            mdGraphics.drawImage(imageB, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /*
     * Returns the graphics object for image A (old screen),
     * or null if the buffers are not ready.
     */
    public final Graphics getGraphicsA() {
        if (this.ready) {
            return this.graphicsA;
        }
        return null;
    }

    /*
     * Returns the graphics object for image B (new screen),
     * or null if the buffers are not ready.
     */
    public final Graphics getGraphicsB() {
        if (this.ready) {
            return this.graphicsB;
        }
        return null;
    }

    /*
     * Setup transition for a new effect.
     * Sets frame count, effect type, border width and color.
     * slideA and slideB make image A or image B move along with the effect edge.
     */
    public final void setup(int transitionType, int totalFrames,
                            boolean slideA, boolean slideB, int borderWidth, int color) {
        this.totalFrames = totalFrames;
        this.transitionType = transitionType;
        this.slideB = slideB;
        this.slideA = slideA;
        this.elapsed = 0;
        // Both images are hidden again, so the effect does not start until both new screens have
        // been drawn and marked visible.
        this.bHidden = true;
        this.aHidden = true;
        this.borderWidth = borderWidth;
        this.color = color;
        this.active = true; // Start animating
    }

    /*
     * Mark image A as visible after it has been drawn.
     */
    public final void markAVisible() {
        this.aHidden = false;
    }

    /*
     * Mark image B as visible after it has been drawn.
     */
    public final void markBVisible() {
        this.bHidden = false;
    }

    /*
     * Advance the transition animation by one frame and draw it into the composite buffer.
     */
    private void advance() {
        // elapsed only counts frames where both images are visible. Frames spent waiting for a
        // drawing do not use up the animation.
        if (!isActive()) return;
        if (this.bHidden) return;  // Waiting for B image to be drawn
        if (this.aHidden) return;  // Waiting for A image to be drawn
        this.elapsed++;

        // 0 = wipe, edge moving left to right (also the default)
        // 1 = wipe, edge moving right to left
        // 8 = new screen grows from the center
        // 9 = old screen shrinks to the center
        // 10 = old screen shrinks, then new screen grows
        // 13 = split open
        // 14 = split close
        switch (transitionType) {
            case 0: // Left-to-right wipe
                this.wipeLeft(this.elapsed);
                return;
            case 1: // Right-to-left wipe
                this.wipeRight(this.elapsed);
                return;
            case 8: // Center reveal
                this.growFromCenter(this.elapsed);
                return;
            case 9: // Center hide
                this.shrinkToCenter(this.elapsed);
                return;
            case 10: // Hide then reveal
                this.shrinkThenGrow(this.elapsed);
                return;
            case 13: // Split open
                this.splitOpen(this.elapsed);
                return;
            case 14: // Split close
                this.splitClose(this.elapsed);
                return;
            // Any unknown type, including 2 to 7, 11 and 12, falls back to the left-to-right wipe.
            default:
                this.wipeLeft(this.elapsed);
        }
    }

    /*
     * Draws a wipe whose edge moves from left to right; image B appears on the left.
     * If slideA, image A moves with the edge; if slideB, image B does.
     */
    private void wipeLeft(int elapsed) {
        // With zero or one frame there is nothing to animate. This also keeps the division below
        // from dividing by zero.
        if (this.totalFrames <= 1) {
            graphicsComposite.drawImage(this.imageB, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Time passed and total frames tell us where the edge is.
        // The border width is the width of the edge line.
        int wipeWidth = (this.width * 1000 / this.totalFrames) * elapsed / 1000;
        int aX = 0, bX = 0;
        int wipeEnd = wipeWidth + this.borderWidth;
        // Optionally slide the images along with the edge
        if (this.slideA) aX = wipeEnd - 1;
        // Image B starts one width to the left and ends at x 0 when the wipe is done.
        if (this.slideB) bX = 0 - this.width + wipeWidth;

        // The clip begins past the border strip, so image A never draws under the edge line.
        graphicsComposite.setClip(wipeEnd, 0, this.width - wipeEnd, this.height);
        // Draw image A right of the edge
        graphicsComposite.drawImage(imageA, aX, 0, Graphics.TOP | Graphics.LEFT);

        graphicsComposite.setClip(0, 0, wipeWidth, this.height);
        // Draw image B left of the edge
        graphicsComposite.drawImage(imageB, bX, 0, Graphics.TOP | Graphics.LEFT);

        graphicsComposite.setClip(0, 0, this.width, this.height);

        // Draw the edge line
        graphicsComposite.setColor(this.color);
        graphicsComposite.fillRect(wipeWidth, 0, this.borderWidth, this.height);
    }

    /*
     * Draws a wipe whose edge moves from right to left; image B appears on the right.
     * If slideA, image A moves with the edge; if slideB, image B does.
     */
    private void wipeRight(int framesElapsed) {
        if (this.totalFrames <= 1) {
            graphicsComposite.drawImage(this.imageB, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int aX = 0;
        int bX = 0;
        // The step is negated and scaled by 1000. Example: width 240, 12 frames, frame 3 gives
        // -60000, so the edge is at 240 - 60 = 180.
        int wipeWidth = this.width * 1000 / this.totalFrames * -1 * framesElapsed;
        int leftTransX = ( this.width + wipeWidth / 1000);
        int rightTransX = leftTransX + this.borderWidth;

        // Optionally slide the images along with the edge
        if (this.slideA) aX = 0 - (this.width - leftTransX);
        // Image B's left border moves with the edge, so B slides in from the right.
        if (this.slideB) bX = rightTransX;

        graphicsComposite.setClip(0, 0, leftTransX, this.height);
        // Draw image A left of the edge
        graphicsComposite.drawImage(imageA, aX, 0, Graphics.TOP | Graphics.LEFT);

        // Image B
        graphicsComposite.setClip(rightTransX, 0, this.width - rightTransX, this.height);
        graphicsComposite.drawImage(imageB, bX, 0, Graphics.TOP | Graphics.LEFT);

        graphicsComposite.setClip(0, 0, this.width, this.height);

        // Draw the edge line
        graphicsComposite.setColor(this.color);
        graphicsComposite.fillRect(leftTransX, 0, this.borderWidth, this.height);
    }

    /*
     * The new screen grows from the center as a rectangle with a border around it.
     */
    private void growFromCenter(int framesElapsed) {

        // Half the width per frame, scaled by 1000. Example: width 240 and 12 frames give 10000,
        // so at frame 3 the opening is 60 wide and starts at x 90.
        int circleWidth = this.width * 500 / this.totalFrames;
        int leftTransX = this.width / 2 - circleWidth * framesElapsed / 1000;
        int rightTransX = circleWidth * framesElapsed * 2 / 1000;

        int circleHeight = this.height * 500 / this.totalFrames;
        int topTransX = this.height / 2 - circleHeight * framesElapsed / 1000;
        int bottomTransX = circleHeight * framesElapsed * 2 / 1000;

        // Border rectangle around the opening
        int leftBorderTransX = leftTransX - this.borderWidth;
        int topBorderTransX = topTransX - this.borderWidth;
        // Width and height grow by two borders, one on each side of the opening.
        int rightBorderTransX = rightTransX + this.borderWidth * 2;
        int bottomBorderTransX = bottomTransX + this.borderWidth * 2;

        graphicsComposite.setClip(0, 0, this.width, this.height);
        graphicsComposite.drawImage(imageA, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Border
        graphicsComposite.setColor(this.color);
        // The border rectangle is filled first, then image B is clipped inside it. That leaves
        // exactly borderWidth pixels of color showing around B.
        graphicsComposite.fillRect(leftBorderTransX, topBorderTransX,
                rightBorderTransX, bottomBorderTransX);

        // Reveal the new image inside the border
        graphicsComposite.setClip(leftTransX, topTransX, rightTransX, bottomTransX);
        graphicsComposite.drawImage(imageB, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /*
     * The old screen shrinks to the center as a rectangle with a border,
     * uncovering the new screen around it.
     */
    private void shrinkToCenter(int framesElapsed) {
        // This is the inverse of growFromCenter. The inset grows from the edges, so image A's
        // rectangle shrinks to zero at the last frame.
        int circleWidth = this.width * 500 / this.totalFrames;
        int leftTransX = circleWidth * framesElapsed / 1000;
        int rightTransX = (this.width / 2 - leftTransX) * 2;

        int circleHeight = this.height * 500 / this.totalFrames;
        int topTransX = circleHeight * framesElapsed / 1000;
        int bottomTransX = (this.height / 2 - topTransX) * 2;

        int leftBorderTransX = leftTransX + this.borderWidth;
        int topBorderTransX = topTransX + this.borderWidth;
        int rightBorderTransX = rightTransX - this.borderWidth * 2;
        int bottomBorderTransX = bottomTransX - this.borderWidth * 2;

        graphicsComposite.setClip(0, 0, this.width, this.height);
        graphicsComposite.drawImage(imageB, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphicsComposite.setColor(this.color);
        // The colored rectangle is the full area of A. The clip below is inset by the border, so
        // only a border ring of color stays visible.
        graphicsComposite.fillRect(leftTransX, topTransX, rightTransX, bottomTransX);
        graphicsComposite.setClip(leftBorderTransX, topBorderTransX,
                rightBorderTransX, bottomBorderTransX);
        graphicsComposite.drawImage(imageA, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /*
     * During the first half the old screen shrinks to the center over black,
     * during the second half the new screen grows from the center over black.
     */
    private void shrinkThenGrow(int framesElapsed) {
        int circleWidth;
        int leftTransX;
        int rightTransX;
        int circleHeight;
        int topTransX;
        int bottomTransX;
        int leftBorderTransX;
        int topBorderTransX;
        int rightBorderTransX;
        int bottomBorderTransX;
        // Each half uses totalFrames / 2 frames as its own length. With an odd count the second
        // half gets the extra frame.
        if (framesElapsed < this.totalFrames / 2) {
            circleWidth = this.width * 500 / (this.totalFrames / 2);
            leftTransX = circleWidth * framesElapsed / 1000;
            rightTransX = (this.width / 2 - leftTransX) * 2;

            circleHeight = this.height * 500 / (this.totalFrames / 2);
            topTransX = circleHeight * framesElapsed / 1000;
            bottomTransX = (this.height / 2 - topTransX) * 2;

            leftBorderTransX = leftTransX + this.borderWidth;
            topBorderTransX = topTransX + this.borderWidth;
            rightBorderTransX = rightTransX - this.borderWidth * 2;
            bottomBorderTransX = bottomTransX - this.borderWidth * 2;

            graphicsComposite.setClip(0, 0, this.width, this.height);

            graphicsComposite.setColor(0);
            // The whole buffer is cleared to black on every frame, so neither screen shows behind
            // the shrinking or growing rectangle.
            graphicsComposite.fillRect(0, 0, this.width, this.height);
            graphicsComposite.setColor(this.color);
            graphicsComposite.fillRect(leftTransX, topTransX,
                    rightTransX, bottomTransX);

            graphicsComposite.setClip(leftBorderTransX, topBorderTransX,
                    rightBorderTransX, bottomBorderTransX);

            graphicsComposite.drawImage(imageA, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        circleWidth = this.width * 500 / (this.totalFrames / 2);
        // Counting restarts at the midpoint, so the reveal grows from zero size.
        leftTransX = this.width / 2 - circleWidth * (framesElapsed -
                this.totalFrames / 2) / 1000;
        rightTransX = circleWidth * (framesElapsed -
                this.totalFrames / 2) * 2 / 1000;

        circleHeight = this.height * 500 / (this.totalFrames / 2);
        topTransX = this.height / 2 - circleHeight * (framesElapsed -
                this.totalFrames / 2) / 1000;
        bottomTransX = circleHeight * (framesElapsed -
                this.totalFrames / 2) * 2 / 1000;

        leftBorderTransX = leftTransX - this.borderWidth;
        topBorderTransX = topTransX - this.borderWidth;
        rightBorderTransX = rightTransX + this.borderWidth * 2;
        bottomBorderTransX = bottomTransX + this.borderWidth * 2;

        graphicsComposite.setClip(0, 0, this.width, this.height);
        graphicsComposite.setColor(0);
        graphicsComposite.fillRect(0, 0, this.width, this.height);
        graphicsComposite.setColor(this.color);

        graphicsComposite.fillRect(leftBorderTransX, topBorderTransX,
                rightBorderTransX, bottomBorderTransX);

        graphicsComposite.setClip(leftTransX, topTransX,
                rightTransX, bottomTransX);

        graphicsComposite.drawImage(imageB, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /*
     * The old screen splits open from the center, revealing the new screen in the middle.
     * If slideA, the two halves of the old screen slide outwards.
     */
    private void splitOpen(int framesElapsed) {

        // The same per-frame half-width step as growFromCenter. The gap opens around the center and
        // covers the full width at the last frame.
        int wipeWidth = this.width * 500 / this.totalFrames;
        int leftTransX = this.width / 2 - wipeWidth * framesElapsed / 1000;
        int activeWidth = (this.width / 2 - leftTransX) * 2;

        // These offsets push the left half of A left, and the right half right, by the gap's
        // half-width.
        int leftHalfX = leftTransX - this.width / 2;
        int rightHalfX = leftTransX + activeWidth - this.width / 2;

        int bLeftTransX = leftTransX;
        int bRightTransX = leftTransX + activeWidth;
        int bWidth = this.width - bRightTransX;

        // Opening inside the border
        int borderLeftTransX = leftTransX + this.borderWidth;
        int openingWidth = activeWidth - 2 * this.borderWidth;

        // Border strip covering the full height
        int rectY = -1 * this.borderWidth;
        // The strip reaches above and below the buffer, so the border covers the full height
        // whatever the clip allows.
        int rectHeight = 2 * (this.height + this.borderWidth);

        // Without slideA the halves stay in place
        if (!this.slideA) {
            rightHalfX = 0;
            leftHalfX = 0;
        }

        graphicsComposite.setClip(0, 0, this.width, this.height);
        graphicsComposite.setColor(this.color);
        graphicsComposite.fillRect(leftTransX, rectY,
                activeWidth, rectHeight);

        // Draw the new screen in the opening
        graphicsComposite.setClip(borderLeftTransX, 0, openingWidth, this.height);
        graphicsComposite.drawImage(imageB, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Draw the two halves of the old screen
        graphicsComposite.setClip(0, 0, bLeftTransX, this.height);
        graphicsComposite.drawImage(imageA, leftHalfX, 0, Graphics.TOP | Graphics.LEFT);

        graphicsComposite.setClip(bRightTransX, 0, bWidth, this.height);
        graphicsComposite.drawImage(imageA, rightHalfX, 0, Graphics.TOP | Graphics.LEFT);
    }

    /*
     * The new screen closes in from both sides, the old screen stays in the shrinking middle.
     * If slideB, the two halves of the new screen slide inwards.
     */
    private void splitClose(int framesElapsed) {

        int wipeWidth = this.width * 500 / this.totalFrames;
        // The inset grows from both edges, so the middle strip of image A closes to zero width at
        // the last frame.
        int leftTransX = wipeWidth * framesElapsed / 1000;
        int activeWidth = (this.width / 2 - leftTransX) * 2;

        // With slideB, these offsets slide the halves of B in from outside the screen.
        int leftHalfX = leftTransX - this.width / 2;
        int rightHalfX = leftTransX + activeWidth - this.width / 2;

        int bLeftTransX = leftTransX;
        int bRightTransX = leftTransX + activeWidth;
        int bWidth = this.width - bRightTransX;

        // Opening inside the border
        int borderLeftTransX = leftTransX + this.borderWidth;
        int openingWidth = activeWidth - 2 * this.borderWidth;

        // Border strip covering the full height
        int rectY = -1 * this.borderWidth;
        int rectHeight = 2 * (this.height + this.borderWidth);

        // Without slideB the halves stay in place
        if (!this.slideB) {
            leftHalfX = 0;
            rightHalfX = 0;
        }

        graphicsComposite.setClip(0, 0, this.width, this.height);
        graphicsComposite.setColor(this.color);

        graphicsComposite.fillRect(leftTransX, rectY, activeWidth, rectHeight);

        graphicsComposite.setClip(borderLeftTransX, 0, openingWidth, this.height);
        graphicsComposite.drawImage(imageA, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Draw the two halves of the new screen
        graphicsComposite.setClip(0, 0, bLeftTransX, this.height);
        graphicsComposite.drawImage(imageB, leftHalfX, 0, Graphics.TOP | Graphics.LEFT);

        graphicsComposite.setClip(bRightTransX, 0, bWidth, this.height);
        graphicsComposite.drawImage(imageB, rightHalfX, 0, Graphics.TOP | Graphics.LEFT);
    }
}
