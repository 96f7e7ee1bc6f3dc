/*
 * Shows a carousel of three promoted entries. handleInput moves selectedIndex with key masks from
 * InputState, jumps to an entry directly, leaves to state 333, or opens a configured URL and
 * quits. render draws the logo, the selected entry's text lines, arrows, position dots, a progress
 * bar and a scrolling tip. The two share selectedIndex and advanceTimer, which handleInput resets
 * on every selection change. arrowTimer, advanceTimer and tipX are read here but never advanced by
 * these methods, and images and lineHeight must be set before render runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DownloadMenu
{
    /**
     * Ranges 0 to itemCount - 1 and picks both the menuItems row and the highlighted dot.
     */
    int selectedIndex;
    // The platform type, set by HudPanel from PlatformInfo.getType().
    int counter;
    // Drawn by render as 0 logo, 1 left arrow, 2 right arrow, 3 dot, 4 selected dot, 5 bar frame.
    Image[] images;
    int tipEndX;
    /**
     * Spacing between the entry's text lines, also used to place the tip two lines above the
     * bottom.
     */
    int lineHeight;
    Object listener;
    PlatformInfo platformInfo;
    
    /**
     * Bar fill is advanceTimer / maxTime of barWidth pixels.
     */
    int advanceTimer = 0;
    int maxTime = 90;
    private int barWidth = 108;
    
    int arrowTimer = 0;
    /**
     * Must not exceed the three rows of menuItems, since selectedIndex indexes them directly.
     */
    int itemCount = 3;
    /**
     * Starting x of the tip string; 640 puts it at the right edge of the 640-wide screen.
     */
    int tipX = 640;
    int tipScrollStep = 4;
    
    /**
     * One row per entry, each drawn as four centered lines.
     */
    private String[][] menuItems = {
        {
            "\u795e\u79d8\u7684\u4eba\u6027\u5ba0\u7269",
            "\u83b7\u5f97\u9014\u5f84\u5404\u4e0d\u540c",
            "\u5168\u65b0\u5ba0\u7269\u9707\u64bc\u51fa\u573a",
            "\u514d\u8d39\u4e0b\u8f7d(\u4e0d\u542b\u901a\u4fe1\u8d39)"
        },
        {
            "\u65a9\u5996\u4f0f\u9b54\u5f553",
            "\u65a9\u5996\u5dc5\u5cf0\u4e4b\u4f5c",
            "\u65e0\u5c3d\u723d\u5feb\u6fc0\u60c5",
            "\u514d\u8d39\u4e0b\u8f7d(\u4e0d\u542b\u901a\u4fe1\u8d39)"
        },
        {
            "\u5200\u9b42-\u5c01\u5370\u4e4b\u6218",
            "\u89d2\u8272\u52a8\u4f5c\u683c\u6597\u5168\u65b0\u7ed3\u5408",
            "\u753b\u9762\u7cbe\u7f8e\u5267\u60c5\u7d27\u5f20\u7cbe\u5f69",
            " \u514d\u8d39\u4e0b\u8f7d(\u4e0d\u542b\u901a\u4fe1\u8d39)"
        }
    };
    
    String tipText = "\u6e29\u99a8\u63d0\u793a\uff1a\u514d\u8d39\u4e0b\u8f7d\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6e38\u620f\u8fc7\u7a0b\u4e2d\u4f1a\u6536\u53d6\u90e8\u5206\u529f\u80fd\u8d39\uff0c\u5177\u4f53\u8d44\u8d39\u6e38\u620f\u4e2d\u4f1a\u63d0\u793a\u786e\u8ba4\uff01";
	GameView gameCanvas;

    public DownloadMenu(GameView game) {
        this.gameCanvas = game;
    }

	public final void handleInput() {
        // Either of these keys moves the selection back; the next group moves it forward; every
        // branch that changes the selection resets advanceTimer so the bar restarts.
        if (!InputState.wasPressed(16400) && !InputState.wasPressed(4096)) {
            if (!InputState.wasPressed(32832) && !InputState.wasPressed(8448) && !InputState.wasPressed(128) && !InputState.wasPressed(512) && !InputState.wasPressed(1) && !InputState.wasPressed(2048) && !InputState.wasPressed(1024)) {
                // These three keys pick entries 0, 1 and 2 directly.
                if (InputState.wasPressed(2)) {
                    this.selectedIndex = 0;
                    this.advanceTimer = 0;
                } else if (InputState.wasPressed(4)) {
                    this.selectedIndex = 1;
                    this.advanceTimer = 0;
                } else if (InputState.wasPressed(8)) {
                    this.selectedIndex = 2;
                    this.advanceTimer = 0;
                } else if (InputState.wasPressed(131072)) {
                    // Selection is reset so returning to this menu starts at the first entry.
                    this.gameCanvas.state = 333;
                    this.selectedIndex = 0;
                    this.advanceTimer = 0;
                } else if (InputState.wasPressed(327712)) {
                    // Opens the page configured for the selected entry, then quits
                    // Property names are 1-based, e.g. selectedIndex 1 reads "Tj2Url".
                    String url = this.gameCanvas.midlet.getAppProperty("Tj" + (this.selectedIndex + 1) + "Url");

                    try {
                        if (this.gameCanvas.midlet.platformRequest(url)) {
                            this.gameCanvas.exiting = true;
                            this.gameCanvas.midlet.destroy();
                        }
                    } catch (Exception e) {
                    }

                    // Reached whether platformRequest returned true, false or threw, so the app
                    // exits in every case.
                    this.gameCanvas.exiting = true;
                    this.gameCanvas.midlet.destroy();
                }
            } else {
                // Wraps forward, e.g. with three items index 2 goes to 0.
                if (this.selectedIndex >= this.itemCount - 1) {
                    this.selectedIndex = 0;
                } else {
                    ++this.selectedIndex;
                }

                this.advanceTimer = 0;
            }
        } else {
            // Wraps backward, e.g. index 0 goes to 2; the <= test also catches a negative index.
            if (this.selectedIndex <= 0) {
                this.selectedIndex = this.itemCount - 1;
            } else {
                --this.selectedIndex;
            }

            this.advanceTimer = 0;
        }

    }

    public final void render(Graphics graphics) {
        // Clears the whole 640x360 screen before drawing.
        graphics.setColor(0);
        graphics.setClip(0, 0, 640, 360);
        graphics.fillRect(0, 0, 640, 360);
        graphics.setColor(16777215);
        Image logo = this.images[0];
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // Shift binds looser than subtraction, so this centers the logo, e.g. width 200 gives x
        // 220.
        graphics.drawImage(logo, 640 - logoWidth >> 1, 40, 0);

        for(int i = 0; i < this.menuItems[this.selectedIndex].length; ++i) {
            // Anchor 17 is HCENTER|TOP; lines start 8 pixels below the logo, which is drawn at y
            // 40.
            graphics.drawString(this.menuItems[this.selectedIndex][i], 320, logoHeight + 8 + 40 + this.lineHeight * i, 17);
        }

        // Centers the bar frame; right mirrors left about the screen center.
        int left = 640 - this.images[5].getWidth() >> 1;
        int right = 640 - left;
        // Sits 8 pixels below the slot of the last text line.
        int barY = logoHeight + 40 + this.lineHeight * this.menuItems[this.selectedIndex].length + 8;
        // Arrows sit 2 pixels further out while arrowTimer is at most 2.
        if (this.arrowTimer > 2) {
            graphics.drawImage(this.images[1], left - 25 - 10, barY + 5, 0);
            graphics.drawImage(this.images[2], right + 10, barY + 5, 0);
        } else {
            graphics.drawImage(this.images[1], left - 25 - 2 - 10, barY + 5, 0);
            graphics.drawImage(this.images[2], right + 2 + 10, barY + 5, 0);
        }

        int dotWidth = this.images[3].getWidth();
        int dotHeight = this.images[3].getHeight();

        for(int i = 0; i < this.itemCount; ++i) {
            // Dots start at x 260, spaced by the dot width plus 15.
            graphics.drawImage(this.images[3], 260 + (dotWidth + 15) * i, barY + 50, 0);
        }

        // Reused as the dot stride so the selected dot lands exactly on its plain dot.
        dotWidth += 15;
        graphics.drawImage(this.images[4], 260 + this.selectedIndex * dotWidth, barY + 50, 0);
        graphics.setColor(14614564);
        // Fill scales advanceTimer / maxTime onto barWidth; multiplying first keeps precision, e.g.
        // 45 of 90 gives 54 of 108 pixels.
        graphics.fillRect(left, barY + dotHeight + 2, this.advanceTimer * this.barWidth / this.maxTime, 9);
        // Drawn after the fill so the frame overlays it.
        graphics.drawImage(this.images[5], left, barY + dotHeight + 2, 0);
        graphics.setColor(14614564);
        graphics.drawString(this.tipText, this.tipX, 360 - (this.lineHeight << 1), 0);
        graphics.setColor(16777215);
        // Anchor 36 is BOTTOM|LEFT and 40 below is BOTTOM|RIGHT, placing the two labels in the
        // bottom corners.
        graphics.drawString("\u514d\u8d39\u4e0b\u8f7d", 2, 359, 36);
        graphics.drawString("\u8fd4\u56de\u83dc\u5355", 638, 359, 40);
    }
}
