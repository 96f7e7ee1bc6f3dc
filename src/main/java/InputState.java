/**
 * Collects key and touch input into bitmasks for a frame-based loop. pressKey, releaseKey,
 * onTouchMove and onTouchRelease OR bits into the current pressed, held and released masks.
 * endFrame copies those masks into snapshots and clears pressed and released. wasPressed, wasHeld
 * and wasReleased read only the snapshots, so input shows up after the next endFrame. Drags become
 * direction bits, and a tap becomes a bit by hit-testing the touch start point against rectangles
 * chosen by the view's state. All state is static, and setTouchStart must run before a touch's
 * moves and release, since both measure from that point.
 */
public final class InputState {
   /**
    * Current-frame masks that the callbacks OR bits into. endFrame clears pressed and released,
    * while held keeps its bits until a release clears them.
    */
   private static int heldMask = 0;
   private static int pressedMask = 0;
   private static int releasedMask = 0;
   /**
    * Snapshots taken by endFrame, and the only masks the was* queries read.
    */
   private static int prevHeldMask = 0;
   private static int prevPressedMask = 0;
   private static int prevReleasedMask = 0;
   public static boolean enabled = true;
   private static int touchStartX = 0;
   private static int touchStartY = 0;
   private static boolean dragging = false;
   /**
    * Bits pressed during the current touch, from swipes and from the tap hit-test; onTouchRelease
    * moves them into releasedMask and then clears this.
    */
   private static int pendingPressed = 0;
   /**
    * Direction mask last sent by onTouchMove, kept so a drag that stays in one direction presses
    * only once.
    */
   private static int lastSwipeMask = 0;
   /**
    * Set by any recognised swipe; it makes the next onTouchRelease skip the tap hit-test unless a
    * story dialog is showing, and that release always clears it.
    */
   private static boolean swipeConsumed = false;
   // touch areas as {left, top, right, bottom}, grouped by screen layout
   private static int[][][] regions = new int[][][]{{{0, 300, 80, 360}, {560, 300, 640, 360}, {580, 16, 630, 66}}, {{200, 300, 260, 340}, {380, 300, 440, 340}}, {{230, 200, 320, 270}, {320, 200, 410, 270}}, {{0, 0, 640, 320}}, {{600, 320, 640, 360}}};

   /**
    * Sets the start point that onTouchMove and onTouchRelease measure from; onTouchRelease resets it to 0,0.
    */
   static void setTouchStart(int x, int y) {
      touchStartX = x;
      InputState.touchStartY = y;
   }

   // Turns a drag from the touch start point into a direction key mask
   public static void onTouchMove(int x, int y) {
      // Set even when input is disabled; onTouchRelease uses it to clear lastSwipeMask after a
      // drag.
      dragging = true;
      if (!enabled) {
         resetAll();
      } else {
         // Each check below overwrites mask, so the last match wins. For example, a start of
         // (100,100) and a move to (130,140) fail the horizontal tests because of the 40 px drift,
         // fail the straight-down test because of the 30 px sideways offset, and end on 512.
         int mask = 0;
         // Rightward drag of more than 20 px with at most 20 px of vertical drift gives the same
         // bit that keyCodeToMask gives for -4.
         if (x - touchStartX > 20 && Math.abs(InputState.touchStartY - y) <= 20) {
            mask = 32768;
            swipeConsumed = true;
         }

         // Leftward drag gives the bit of key code -3.
         if (touchStartX - x > 20 && Math.abs(InputState.touchStartY - y) <= 20) {
            mask = 16384;
            swipeConsumed = true;
         }

         // Up by more than 30 px and left by more than 20 px gives the bit of key code 49.
         if (InputState.touchStartY - y > 30 && touchStartX - x > 20) {
            mask = 2;
            swipeConsumed = true;
         }

         // Up and to the right gives the bit of key code 51.
         if (InputState.touchStartY - y > 30 && x - touchStartX > 20) {
            mask = 8;
            swipeConsumed = true;
         }

         // Nearly straight up, with under 15 px sideways, gives the bit of key code -1 and
         // overrides both diagonals.
         if (InputState.touchStartY - y > 30 && Math.abs(x - touchStartX) < 15) {
            mask = 4096;
            swipeConsumed = true;
         }

         // Nearly straight down gives the bit of key code -2.
         if (y - InputState.touchStartY > 30 && Math.abs(x - touchStartX) < 15) {
            mask = 8192;
            swipeConsumed = true;
         }

         // Down with more than 20 px sideways gives the bit of key code 57; a sideways offset of
         // 15 to 20 px matches no downward case.
         if (y - InputState.touchStartY > 30 && Math.abs(touchStartX - x) > 20) {
            mask = 512;
            swipeConsumed = true;
         }

         // Only a change of direction presses, so a drag held one way presses once. When nothing
         // matches, lastSwipeMask becomes 0, so the same direction can fire again.
         if (lastSwipeMask != mask) {
            lastSwipeMask = mask;
            // The bit also goes into pendingPressed so the release at the end of the touch can
            // clear it from heldMask; until then it stays held.
            InputState.pendingPressed |= mask;
            pressedMask |= mask;
            heldMask |= mask;
         }
      }
   }

   /**
    * The snapshot masks and the touch fields are left as they are, so the was* queries answer from
    * the last endFrame until the next one.
    */
   static void resetAll() {
      heldMask = 0;
      pressedMask = 0;
      releasedMask = 0;
   }

   // Maps the touch start point to a key mask depending on the current screen, then releases it
   static void onTouchRelease(int pointerX, int pointerY, GameView view) {
      // The tap hit-test runs only when this touch made no swipe, or when a story dialog is
      // showing; in the latter case a swipe and a tap can both fire.
      if (!swipeConsumed || view.storyScene.dialogShowing) {
         if (!enabled) {
            resetAll();
         } else {
            // Holds the swipe bits gathered during this touch, so they are pressed and released
            // along with the tap result.
            int pending = InputState.pendingPressed;
            int x = touchStartX;
            int y = InputState.touchStartY;
            // The default tap result is the bit of key code 53. Every hit-test uses strict
            // comparisons, so a point on a rectangle's edge misses; for example, x=80 is outside
            // {0,300,80,360}.
            int mask = 32;
            boolean useDialogButtons = false;
            // The two buttons in regions[1] are tried first; states without a case, and 1003, keep
            // this result.
            if (x > regions[1][0][0] && x < regions[1][0][2] && y > regions[1][0][1] && y < regions[1][0][3]) {
               mask = 65536;
            } else if (x > regions[1][1][0] && x < regions[1][1][2] && y > regions[1][1][1] && y < regions[1][1][3]) {
               mask = 131072;
            }

            switch(view.state) {
            case 222:
               // A tap at (40,330) gives 65536, and anywhere outside both corners gives 0, so
               // stray taps in this state send nothing.
               if (x > regions[0][0][0] && x < regions[0][0][2] && y > regions[0][0][1] && y < regions[0][0][3]) {
                  mask = 65536;
               } else if (x > regions[0][1][0] && x < regions[0][1][2] && y > regions[0][1][1] && y < regions[0][1][3]) {
                  mask = 131072;
               } else {
                  mask = 0;
               }
               break;
            case 333:
               if (x > regions[0][0][0] && x < regions[0][0][2] && y > regions[0][0][1] && y < regions[0][0][3]) {
                  mask = 32;
               } else {
                  mask = 0;
               }

               // regions[4] is checked after the corner, so a tap there overrides it.
               if (x > regions[4][0][0] && x < regions[4][0][2] && y > regions[4][0][1] && y < regions[4][0][3]) {
                  mask = 131072;
               }
               break;
            case 555:
               // The priority runs as follows: first the dialog buttons, then the weapon hint,
               // then the play area above y=320, then the soft keys.
               if (view.stageEvents.storyStep != 3 && view.stageId == 0 && view.hud.chapterExitPrompt != 0) {
                  useDialogButtons = true;
               } else if (view.hud.weaponHintState == 1) {
                  mask = 65536;
               } else if (y > 0 && y < 320) {
                  mask = 32;
               } else {
                  mask = softKeyMaskAt(x, y);
               }

               // The top-right rectangle lies inside the y<320 band, so this later check turns its
               // 32 into 128 unless the dialog buttons take over.
               if (x > regions[0][2][0] && x < regions[0][2][2] && y > regions[0][2][1] && y < regions[0][2][3]) {
                  mask = 128;
               }
               break;
            case 666:
               if (view.hud.pauseExitPrompt == 1) {
                  useDialogButtons = true;
               } else {
                  mask = softKeyMaskAt(x, y);
               }
               break;
            case 777:
               mask = 32;
               break;
            case 888:
               mask = 32;
               break;
            case 1001:
               if (view.hud.chapterExitPrompt != 0) {
                  useDialogButtons = true;
               } else {
                  mask = softKeyMaskAt(x, y);
               }
               break;
            case 1003:
               break;
            case 1005:
               // Either prompt switches the screen to the dialog buttons; otherwise the regions[1]
               // result stands.
               useDialogButtons = view.hud.shopExitPrompt == 1;
               if (view.hud.shopPendingAction != 0) {
                  useDialogButtons = true;
               }
               break;
            case 1006:
               if (view.hud.reviveState == 0) {
                  useDialogButtons = true;
               }
               break;
            case 1007:
               if (view.hud.stageFeePrompt == 1) {
                  useDialogButtons = true;
               }
               break;
            case 1008:
            case 1009:
               useDialogButtons = true;
               break;
            case 1011:
               // While the intro scrolls, only the bottom-right rectangle does anything; once it
               // stops, any tap sends bit 1.
               if (view.storyScene.introScrolling) {
                  if (x > regions[4][0][0] && x < regions[4][0][2] && y > regions[4][0][1] && y < regions[4][0][3]) {
                     mask = 65536;
                  }
               } else {
                  mask = 1;
               }
               break;
            case 1017:
               if (x > regions[0][0][0] && x < regions[0][0][2] && y > regions[0][0][1] && y < regions[0][0][3]) {
                  mask = 65536;
               } else if (x > regions[0][1][0] && x < regions[0][1][2] && y > regions[0][1][1] && y < regions[0][1][3]) {
                  mask = 131072;
               } else {
                  mask = 1;
               }
               break;
            case 1121:
               // Taps outside the upper area keep the regions[1] result or the default 32.
               if (x > regions[3][0][0] && x < regions[3][0][2] && y > regions[3][0][1] && y < regions[3][0][3]) {
                  mask = 1;
               }
               break;
            case 1124:
               if (y > 0 && y < 320) {
                  mask = 32;
               } else {
                  mask = softKeyMaskAt(x, y);
               }

               if (view.hud.lockedHintShown) {
                  useDialogButtons = true;
               }
               break;
            default:
               break;
            }

            // dialog screens only react to their two buttons
            if (useDialogButtons) {
               // The two buttons share the edge x=320, so a tap exactly there hits neither and
               // gives 0.
               if (x > regions[2][0][0] && x < regions[2][0][2] && y > regions[2][0][1] && y < regions[2][0][3]) {
                  mask = 65536;
               } else if (x > regions[2][1][0] && x < regions[2][1][2] && y > regions[2][1][1] && y < regions[2][1][3]) {
                  mask = 131072;
               } else {
                  mask = 0;
               }
            }

            // A tap result of 0 still releases the swipe bits held in pending.
            InputState.pendingPressed = mask | pending;
            pressedMask |= InputState.pendingPressed;
            heldMask |= InputState.pendingPressed;
         }
      }

      // This is cleared on every release, even when input is disabled.
      swipeConsumed = false;
      if (!enabled) {
         resetAll();
      } else {
         // The tap's bits are pressed and released in the same call. After the next endFrame,
         // wasPressed and wasReleased are true and wasHeld is false for them.
         releasedMask |= InputState.pendingPressed;
         heldMask &= ~InputState.pendingPressed;
         touchStartX = 0;
         InputState.touchStartY = 0;
         InputState.pendingPressed = 0;
         // lastSwipeMask is reset only after a drag, so the next drag in the same direction
         // presses again.
         if (dragging) {
            dragging = false;
            lastSwipeMask = 0;
         }

      }
   }

   /**
    * This is true if any bit of mask was pressed in the last snapshot, so a mask with several bits
    * asks "any of them".
    */
   static boolean wasPressed(int mask) {
      boolean result;
      if ((prevPressedMask & mask) != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Unmapped codes give mask 0, so the press does nothing; the bits stay held until releaseKey or
    * resetAll.
    */
   static void pressKey(int keyCode) {
      if (!enabled) {
         resetAll();
      } else {
         int mask = keyCodeToMask(keyCode);
         pressedMask |= mask;
         heldMask |= mask;
      }
   }

   static boolean wasReleased(int mask) {
      boolean result;
      if ((prevReleasedMask & mask) != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   static boolean wasHeld(int mask) {
      boolean result;
      if ((prevHeldMask & mask) != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Clears the held bits and marks them released for the next snapshot.
    */
   static void releaseKey(int keyCode) {
      if (!enabled) {
         resetAll();
      } else {
         int mask = keyCodeToMask(keyCode);
         releasedMask |= mask;
         heldMask &= ~mask;
      }
   }

   /**
    * Call this once per frame, after the frame's input callbacks. heldMask is carried over, so a
    * key held down keeps showing in wasHeld.
    */
   static void endFrame() {
      prevPressedMask = pressedMask;
      prevHeldMask = heldMask;
      prevReleasedMask = releasedMask;
      pressedMask = 0;
      releasedMask = 0;
   }

   // Left and right soft key areas of the bottom corners
   private static int softKeyMaskAt(int x, int y) {
      int mask;
      if (x > regions[0][0][0] && x < regions[0][0][2] && y > regions[0][0][1] && y < regions[0][0][3]) {
         mask = 65536;
      } else if (x > regions[0][1][0] && x < regions[0][1][2] && y > regions[0][1][1] && y < regions[0][1][3]) {
         mask = 131072;
      } else {
         mask = 0;
      }

      return mask;
   }

   /**
    * Codes 48 to 57 map to 1 << (code - 48); for example, 53 gives 32. Codes -22 and -7 share a
    * bit, as do -21 and -6, and any other code gives 0.
    */
   private static int keyCodeToMask(int keyCode) {
      int mask;
      switch(keyCode) {
      case -22:
         mask = 131072;
         break;
      case -21:
         mask = 65536;
         break;
      case -7:
         mask = 131072;
         break;
      case -6:
         mask = 65536;
         break;
      case -5:
         mask = 262144;
         break;
      case -4:
         mask = 32768;
         break;
      case -3:
         mask = 16384;
         break;
      case -2:
         mask = 8192;
         break;
      case -1:
         mask = 4096;
         break;
      case 35:
         mask = 1024;
         break;
      case 42:
         mask = 2048;
         break;
      case 48:
         mask = 1;
         break;
      case 49:
         mask = 2;
         break;
      case 50:
         mask = 4;
         break;
      case 51:
         mask = 8;
         break;
      case 52:
         mask = 16;
         break;
      case 53:
         mask = 32;
         break;
      case 54:
         mask = 64;
         break;
      case 55:
         mask = 128;
         break;
      case 56:
         mask = 256;
         break;
      case 57:
         mask = 512;
         break;
      default:
         mask = 0;
      }

      return mask;
   }
}
