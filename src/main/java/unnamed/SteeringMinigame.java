/*
 * A timed four-round dial minigame. Holding a direction key winds the needle toward 0 while
 * building a turn amount; releasing swings it up to a target, where it wobbles and settles. A
 * landing inside the arc scores up to 25 and moves play to the next round. start resets state and
 * picks the first target, handleKeys latches input, update advances the timers and the needle, and
 * draw paints the car, dial, arc, needle and keys. Play ends after four hits or when the timer
 * runs out, and finish then scales the score and adds a time bonus.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SteeringMinigame implements Playable {
   /**
    * Computed once when the class loads, so Game.screenWidth must already be set by then; later
    * changes to the screen size are not picked up.
    */
   private static final int centerX = Game.screenWidth >> 1;
   private int centerY;
   private Image dialImage = ImageLoader.loadImage("/data/interface/interface176/minigame/minigame1_skala.png");
   private Image dialOverlayImage = ImageLoader.loadImage("/data/interface/interface176/minigame/minigame1_skala2.png");
   private Image keysImage = ImageLoader.loadImage("/data/interface/interface176/minigame/minigame1_keys1.png");
   private Image keysLeftImage = ImageLoader.loadImage("/data/interface/interface176/minigame/minigame1_keys3.png");
   private Image keysRightImage = ImageLoader.loadImage("/data/interface/interface176/minigame/minigame1_keys2.png");
   private Image carImage = ImageLoader.loadImage("/data/interface/interface176/minigame/minigame2_car.png");
   private Image carFrameImage = ImageLoader.loadImage("/data/interface/interface176/minigame/minigame2_car2.png");
   private boolean leftPressed;
   private boolean rightPressed;
   private boolean turning;
   private boolean returning;
   private int dialWidth = this.dialImage.getWidth();
   /**
    * Runs from 1 to 4 once start has run; nextStage returns true only when it is already 4.
    */
   private int stage;
   /**
    * Hits are needle angles from targetStart through targetStart + targetSpan, both ends included,
    * in the same degrees the needle uses.
    */
   private int targetSpan;
   private int targetStart;
   /**
    * The turn amount built up while a key is held, added to or taken from baseAngle on release.
    */
   private float turnSpeed;
   private float needleAngle;
   /**
    * The wobble amplitude after a swing; the returning phase ends when it decays to zero or below.
    */
   private float spinVelocity;
   private float turnTarget;
   /**
    * The angle the needle rests at and wobbles around: random from 20 to 39 at each new round,
    * then the landing angle of each swing.
    */
   private float baseAngle;
   private int timeLeft;
   private int spinTicks;
   /**
    * While shakeTimer is positive, shakeOffset counts down from 250 and wraps back to 250 below
    * -250, and the car frame shows only while it is above zero, so it blinks; afterwards it is
    * held at 250 and the frame stays shown.
    */
   private int shakeOffset;
   private int shakeTimer;
   private float score;
   private float lastScore;
   private float bonus;
   private boolean finished;
   private short minAngle;
   private short maxAngle;
   private short minStart;
   private short maxStart;

   /**
    * The bounds reach Random.nextInt as maxStart - minStart and maxAngle - minAngle, so each max
    * must exceed its min or picking a target throws IllegalArgumentException. Reseeding
    * Game.random with the clock also affects every other user of that shared generator.
    */
   public SteeringMinigame(short minAngle, short maxAngle, short minStart, short maxStart) {
      this.minAngle = minAngle;
      this.maxAngle = maxAngle;
      this.minStart = minStart;
      this.maxStart = maxStart;
      Game.random.setSeed(System.currentTimeMillis());
   }

   /**
    * Must run before draw or update, since it picks the round 1 target and sets centerY; the timer
    * counts in the units that update receives as elapsed.
    */
   public final void start() {
      this.stage = 0;
      this.nextStage();
      this.timeLeft = 35000;
      this.finished = false;
      this.bonus = 0.0F;
      this.lastScore = 0.0F;
      this.score = 0.0F;
      // The dial is drawn bottom-anchored at centerY, so its top lands scaleY(5) below the middle
      // of the screen.
      this.centerY = (Game.screenHeight >> 1) + this.dialImage.getHeight() + ImageLoader.scaleY(5);
   }

   /**
    * When four rounds are done, returns true and changes nothing. Otherwise it clears the input
    * and swing state, puts the needle at a new random rest angle and advances the round.
    */
   private boolean nextStage() {
      if (this.stage == 4) {
         return true;
      } else {
         this.shakeOffset = 250;
         this.shakeTimer = 2000;
         this.returning = false;
         this.turning = false;
         this.rightPressed = false;
         this.leftPressed = false;
         this.turnTarget = 0.0F;
         this.turnSpeed = 0.0F;
         this.spinVelocity = 0.0F;
         this.needleAngle = this.baseAngle = (float)(Game.random.nextInt(20) + 20);
         ++this.stage;
         // Round 1 picks a start in [minStart, maxStart) and a span in [minAngle, maxAngle); round
         // 3 picks again with the start 18 higher; rounds 2 and 4 keep the previous target.
         switch(this.stage) {
         case 1:
            this.targetStart = Game.random.nextInt(this.maxStart - this.minStart) + this.minStart;
            this.targetSpan = Game.random.nextInt(this.maxAngle - this.minAngle) + this.minAngle;
            return false;
         case 2:
         default:
            return false;
         case 3:
            this.targetStart = Game.random.nextInt(this.maxStart - this.minStart) + this.minStart + 18;
            this.targetSpan = Game.random.nextInt(this.maxAngle - this.minAngle) + this.minAngle;
            return false;
         }
      }
   }

   /**
    * For example, targetStart 60 with span 30 accepts needle angles 60.0 through 90.0.
    */
   private boolean isNeedleInTarget() {
      return this.needleAngle >= (float)this.targetStart && this.needleAngle <= (float)(this.targetStart + this.targetSpan);
   }

   public final void draw() {
      Game.graphics.setColor(3886149);
      Game.graphics.fillRect(0, RenderUtil.getBarHeight() << 1, Game.screenWidth, (Game.screenHeight >> 1) - (RenderUtil.getBarHeight() << 1));
      // Transform 5 is Sprite.TRANS_ROT90, so the image's width and height swap on screen; that is
      // why its height centres x and its width centres y inside the band.
      Game.graphics.drawRegion(this.carImage, 0, 0, this.carImage.getWidth(), this.carImage.getHeight(), 5, (Game.screenWidth >> 1) - (this.carImage.getHeight() >> 1), (Game.screenHeight >> 1) - ((Game.screenHeight >> 1) - (RenderUtil.getBarHeight() << 1) >> 1) - (this.carImage.getWidth() >> 1), 0);
      int carX = (Game.screenWidth >> 1) - (this.carImage.getHeight() >> 1);
      int carY = (Game.screenHeight >> 1) - ((Game.screenHeight >> 1) - (RenderUtil.getBarHeight() << 1) >> 1) - (this.carImage.getWidth() >> 1);
      // The frame overlay sits at a different corner offset in each round and shows only while
      // shakeOffset is positive.
      if (this.shakeOffset > 0) {
         switch(this.stage) {
         case 1:
            Game.graphics.drawRegion(this.carFrameImage, 0, 0, this.carFrameImage.getWidth(), this.carFrameImage.getHeight(), 5, carX - 10 + this.carImage.getHeight() - this.carFrameImage.getHeight(), carY + 2, 0);
            break;
         case 2:
            Game.graphics.drawRegion(this.carFrameImage, 0, 0, this.carFrameImage.getWidth(), this.carFrameImage.getHeight(), 5, carX - 10 + this.carImage.getHeight() - this.carFrameImage.getHeight(), carY - 2 + this.carImage.getWidth() - this.carFrameImage.getWidth(), 0);
            break;
         case 3:
            Game.graphics.drawRegion(this.carFrameImage, 0, 0, this.carFrameImage.getWidth(), this.carFrameImage.getHeight(), 5, carX + 10, carY - 2 + this.carImage.getWidth() - this.carFrameImage.getWidth(), 0);
            break;
         case 4:
            Game.graphics.drawRegion(this.carFrameImage, 0, 0, this.carFrameImage.getWidth(), this.carFrameImage.getHeight(), 5, carX + 10, carY + 2, 0);
         }
      }

      // Anchor 33 is HCENTER | BOTTOM, so the dial's bottom centre is placed at (centerX,
      // centerY).
      Game.graphics.drawImage(this.dialImage, centerX, this.centerY, 33);
      int dialSize = this.dialWidth - 6;
      int arcRadius = dialSize >> 1;
      Game.graphics.setColor(1875719);
      // MIDP arcs run counter-clockwise from 3 o'clock, while needle angle 0 points left. So the
      // arc starts at 180 - start - span: start 60 and span 30 cover 90 to 120 degrees, matching
      // needle angles 60 to 90.
      Game.graphics.fillArc(centerX - arcRadius, this.centerY - arcRadius - 1, dialSize, dialSize, 180 - this.targetStart - this.targetSpan, this.targetSpan);
      Game.graphics.drawImage(this.dialOverlayImage, centerX, this.centerY, 33);
      dialSize = this.dialWidth - 4;
      Game.graphics.setColor(16749824);
      int needleLength = dialSize >> 1;
      // a full turn is 4096 angle units; sin and cos are 12-bit fixed point
      int angle = (int)((180.0F - this.needleAngle) * 4096.0F / 360.0F);
      // Needle angle 0 points left, 90 up and 180 right; dy is subtracted because screen y grows
      // downward.
      int needleDx = needleLength * FixedMath.cos(angle) >> 12;
      int needleDy = needleLength * FixedMath.sin(angle) >> 12;
      // Three lines one pixel apart in x give the needle its width.
      Game.graphics.drawLine(centerX - 1, this.centerY - 2, centerX + needleDx, this.centerY - 2 - needleDy);
      Game.graphics.drawLine(centerX - 0, this.centerY - 2, centerX + needleDx, this.centerY - 2 - needleDy);
      Game.graphics.drawLine(centerX + 1, this.centerY - 2, centerX + needleDx, this.centerY - 2 - needleDy);
      Game.graphics.drawImage(this.keysImage, centerX, this.centerY + ImageLoader.scaleY(4), 17);
      // Key highlights show only while the player is choosing a swing, not during turning or
      // returning.
      if (this.leftPressed && !this.turning && !this.returning) {
         Game.graphics.drawImage(this.keysLeftImage, centerX, this.centerY + ImageLoader.scaleY(4), 17);
      }

      if (this.rightPressed && !this.turning && !this.returning) {
         Game.graphics.drawImage(this.keysRightImage, centerX, this.centerY + ImageLoader.scaleY(4), 17);
      }

      if (this.turning || this.returning) {
         Game.graphics.setColor(2239271);
         Game.graphics.fillRect(centerX - (this.keysImage.getWidth() >> 1) + 17, this.centerY + ImageLoader.scaleY(4) + 5, ImageLoader.scaleX(14), ImageLoader.scaleY(10));
         Game.graphics.fillRect(centerX - (this.keysImage.getWidth() >> 1) + 76, this.centerY + ImageLoader.scaleY(4) + 5, ImageLoader.scaleX(14), ImageLoader.scaleY(10));
      }

   }

   /**
    * Ignored during a swing or after finish. The direction bits latch leftPressed or rightPressed.
    * When released is true and a direction is latched, the swing target is set and the turning
    * phase begins; if both are latched, the right branch runs last and wins.
    */
   public final void handleKeys(int keyState, boolean released) {
      if (this.turning || this.returning || this.finished) {
         return;
      }

      if ((keyState & 16448) != 0) {
         this.leftPressed = true;
      }

      if ((keyState & 8208) != 0) {
         this.rightPressed = true;
      }

      // For example, baseAngle 30 and turnSpeed 30 give a target of 60 for left and 0 for right;
      // targets are clamped to the range 0 to 180.
      if (released && !this.turning && (this.leftPressed || this.rightPressed)) {
         if (this.leftPressed) {
            this.turnTarget = this.baseAngle + this.turnSpeed;
            if (this.turnTarget > 180.0F) {
               this.turnTarget = 180.0F;
            }
         }

         if (this.rightPressed) {
            this.turnTarget = this.baseAngle - this.turnSpeed;
            if (this.turnTarget < 0.0F) {
               this.turnTarget = 0.0F;
            }
         }

         // Each swing starts the later wobble at amplitude 5 and phase 0.
         this.spinVelocity = 5.0F;
         this.turnSpeed = 0.0F;
         this.spinTicks = 0;
         this.turning = true;
      }

   }

   public final void update(int elapsed, int keyState) {
      // Nothing moves once finished or when the timer is at zero; reaching zero ends play, so the
      // time bonus is 0.
      if (!this.finished && this.timeLeft > 0) {
         this.timeLeft -= elapsed;
         if (this.timeLeft <= 0) {
            this.timeLeft = 0;
            this.finish();
            return;
         }

         this.shakeTimer -= elapsed;
         if (this.shakeTimer > 0) {
            this.shakeOffset -= elapsed;
            if (this.shakeOffset < -250) {
               this.shakeOffset = 250;
            }
         } else {
            this.shakeOffset = 250;
         }

         // During returning, the needle wobbles around baseAngle by spinVelocity * 0.0003 *
         // sin(spinTicks), cut to whole degrees; at the start that is 5 * 0.0003 * 4096, about 6
         // degrees. spinVelocity drops by 0.004 per unit, so the wobble lasts 1250 units.
         if (this.returning) {
            if (this.spinVelocity > 0.0F) {
               this.needleAngle = this.baseAngle + (float)((int)(this.spinVelocity * 0.0003F * (float)FixedMath.sin(this.spinTicks)));
               this.spinVelocity = (float)((double)this.spinVelocity - (double)elapsed * 0.004D);
               this.spinTicks += (int)((double)elapsed * 5.0D);

               if (this.needleAngle > 180.0F) {
                  this.needleAngle = 180.0F;
                  return;
               }

               if (this.needleAngle < 0.0F) {
                  this.needleAngle = 0.0F;
               }
            } else {
               // Once the wobble is over, the needle settles on baseAngle and input is cleared; a
               // miss keeps the same round and target, with the needle resting where it landed.
               this.needleAngle = this.baseAngle;
               this.rightPressed = false;
               this.leftPressed = false;
               this.returning = false;
               if (this.isNeedleInTarget()) {
                  float halfSpan;
                  halfSpan = (float)this.targetSpan * 0.5F;
                  float distance;
                  distance = Math.abs(this.needleAngle - ((float)this.targetStart + halfSpan));
                  // A hit scores 25 at the centre down to 20 at either edge; with start 60, span
                  // 30 and needle 80, the centre is 75, the distance 5, and the score 25 - 5 * 5 /
                  // 15, about 23.33.
                  this.score += 25.0F - 5.0F * (distance / halfSpan);
                  // After the fourth hit, nextStage returns true and play ends.
                  if (this.nextStage()) {
                     this.finish();
                  }
               }
            }

            return;
         }

         // During turning, the needle only climbs, 0.75 per unit, until it reaches turnTarget; a
         // target at or below the needle is reached on the first frame. The landing point becomes
         // the new baseAngle.
         if (this.turning) {
            this.needleAngle = this.needleAngle + (float)elapsed * 0.75F;
            if (this.needleAngle >= this.turnTarget) {
               this.needleAngle = this.turnTarget;
               this.turning = false;
               this.returning = true;
               this.baseAngle = this.needleAngle;
            }

            return;
         }

         // Holding either direction lowers the needle toward 0 at 0.75 per unit and builds
         // turnSpeed at 0.075 per unit. For example, with baseAngle 30 and left held for 400
         // units, turnSpeed reaches 30 and the needle is clamped to 0; on release the target is
         // 60, and climbing there takes 80 units.
         if ((keyState & 16448) != 0) {
            // The limit is checked before adding, so turnSpeed can pass it by one step; handleKeys
            // clamps the resulting target.
            if (this.baseAngle + this.turnSpeed < 180.0F) {
               this.turnSpeed += (float)elapsed * 0.075F;
            }

            this.needleAngle = this.needleAngle - (float)elapsed * 0.75F;
            if (this.needleAngle < 0.0F) {
               this.needleAngle = 0.0F;
            }
         } else if ((keyState & 8208) != 0) {
            if (this.baseAngle - this.turnSpeed > 0.0F) {
               this.turnSpeed += (float)elapsed * 0.075F;
            }

            this.needleAngle = this.needleAngle - (float)elapsed * 0.75F;
            if (this.needleAngle < 0.0F) {
               this.needleAngle = 0.0F;
            }
         }

      }
   }

   /**
    * For example, four centre hits give 100, scaled to 75; with 8750 units left the ratio is 0.5
    * and the bonus 12.5, for 87.5 in all. Any timeLeft of 17500 or more earns the full 25.
    */
   private void finish() {
      this.finished = true;
      this.score *= 0.75F;
      // lastScore keeps the scaled score without the bonus.
      this.lastScore = this.score;
      float timeRatio = (float)this.timeLeft / 17500.0F;
      this.bonus = Math.min(timeRatio, 1.0F) * 25.0F;
      this.score += this.bonus;
   }

   /**
    * After this call, draw would throw NullPointerException, so call it only once the minigame is
    * no longer drawn.
    */
   public final void releaseImages() {
      this.dialImage = null;
      this.keysImage = null;
      this.keysLeftImage = null;
      this.keysRightImage = null;
      this.dialOverlayImage = null;
      this.carImage = null;
      this.carFrameImage = null;
   }

   public final boolean isOver() {
      return this.finished;
   }

   public final int getTimeLeft() {
      return this.timeLeft;
   }

   public final float getScore() {
      return this.score;
   }

   public final float getTimeBonus() {
      return this.bonus;
   }

   public final float getScoreBeforeBonus() {
      return this.lastScore;
   }
}
