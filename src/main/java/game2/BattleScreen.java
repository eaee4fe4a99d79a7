/*
 * Runs a scene where up to three units stand in fixed slots in front of a creature, and the player
 * sends one or two of them to it. Key, touch and button input all lead into handleAction, which
 * moves phase from 0 to 1 to 2, starts each chosen unit's wind-up and reports picks, assignments
 * and phase changes through NetClient. update drives each unit through idle, wind-up, walk, jump
 * and landing, and it presses the play button itself when the second unit's wind-up ends. render
 * draws slots, riders and selectors from those same fields. The statics are shared and are reset
 * through initStatics, and onEnter must run before cards are updated or drawn because it builds
 * the slot table and the buttons.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Fonts;
import game2.com.silvershield.onepiece.Frame;
import game2.com.silvershield.onepiece.Group;

/**
 * Battle scene with up to three unit slots. Phase 0 picks the first unit, which walks to the
 * creature and boards it, phase 1 picks the next one, phase 2 locks input while that one walks
 * over; finished shows the result buttons.
 */
public final class BattleScreen extends Scene
{
	/**
	 * Index of the highlighted slot, 0 to 2. It may point at an empty slot, which action 0 treats
	 * as a request to open the Navigator scene.
	 */
	private int                       selected;

	public static Group               cards;
	/**
	 * Three rows of {x, y} filled by onEnter. Drawing and touch hit-testing both read slots from
	 * here, and card i is placed at row i.
	 */
	private int[][]                   slotPositions;

	/**
	 * refreshButtons rebuilds these for each phase: play fires action 0, secondary action 1,
	 * tertiary action 2 and cancel action 5.
	 */
	private ActionButton              playButton, secondaryButton, tertiaryButton, cancelButton;
	/**
	 * Slot and id of the unit picked in phase 0. Phase 1 skips this slot when it moves the
	 * selection, and every assignment sent later names pickedId.
	 */
	public static byte                pickedSlot;
	public static short               pickedId;
	/**
	 * Set by the confirm dialog (action 3). It switches to the result view, where only occupied
	 * slots can be selected.
	 */
	public static boolean             finished;

	/**
	 * Counts updates; every 100th update puts the stat label on the next slot in turn.
	 */
	private int                       frameCounter = 0;

	private Group                     buttons      = new Group();
	/**
	 * 0 means choosing the first unit, 1 means choosing the second, and 2 means input is locked
	 * while the second one walks over.
	 */
	private byte                      phase        = 0;

	/**
	 * Wind-up sprite frames. update bumps frame before it reads this array, so entries 1 to 14 are
	 * shown and the unit starts walking on the 15th update.
	 */
	private int[]                     frameSequence = { 8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10 };

	/**
	 * The creature that units walk to and board. Its x is (width / 7) << 2, so a width of 240
	 * gives 34 << 2 = 136.
	 */
	private Creature                  creature     = new Creature((short) 0, Frame.width / 7 << 2, Frame.height - 105, 0, (byte) 2);

	/**
	 * Frame and direction of the animated selector. They are static, so every drawing of the
	 * selector shares one back-and-forth position.
	 */
	public static int                 pulse;
	public static boolean             pulseUp;
	
	/**
	 * Size of each slot's touch box.
	 */
	private int                       buttonWidth = 40, buttonHeight = 80;

	/**
	 * scrollOffset moves by scrollStep (±4) on each update and stays between -52 and 4. Divided by
	 * 10, it gives a bob of 0 to -5 pixels that the creature and any unit riding it share.
	 */
	private int                       scrollStep = 4;
	private int                       scrollOffset;

	static
	{
		Static.regClass(20);
		initStatics();
	}
	
	/**
	 * Sets the statics back to their start values; the static initializer also runs this when the
	 * class loads.
	 */
	public static void initStatics()
	{
		cards = new Group();
		pickedSlot = -1;
		pickedId = 0;
		finished = false;
		pulse = 0;
		pulseUp = true;
	}

	/**
	 * Creates the single instance on first use and keeps it in Game.battleScreen, so fields such
	 * as selected survive between visits.
	 */
	public static BattleScreen getInstance()
	{
		if (Game.battleScreen == null)
		{
			Game.battleScreen = new BattleScreen();
		}
		return Game.battleScreen;
	}

	@Override
	public void goBack()
	{
		Game.nextState = 2;
	}

	@Override
	public void handleAction(int id, int param)
	{
		switch (id)
		{
			// main button
			case 0 :
				// In the result view the main button only leaves that view and rebuilds the
				// buttons for the current phase.
				if (finished)
				{
					finished = false;
					refreshButtons();
				}
				else if (selected > cards.size() - 1)
				{
					// selected is past the last card, so the empty slot opens the Navigator scene.
					Navigator.getInstance().setScene(this);
				}
				else
				{
					Creature2 creature = (Creature2) cards.get(selected);
					// Units on side 1 are not sent walking; the pick is only reported through
					// NetClient.
					if (creature.side == 1)
					{
						NetClient.getInstance().sendCommand((byte) 1, creature.id);
					}
					else if (phase == 0)
					{
						// First pick: remember its slot and id, start its wind-up and move to
						// phase 1.
						pickedSlot = (byte) (selected);
						pickedId = creature.id;
						creature.state = 2;
						creature.frame = 0;
						phase = 1;
						refreshButtons();
					}
					else if (phase == 1)
					{
						// Choosing the unit that was already sent does nothing. Any other unit
						// starts its wind-up and locks input in phase 2.
						if (creature.id != pickedId)
						{
							creature.state = 2;
							creature.frame = 0;
							phase = 2;
							creature.label = Strings.MSG_WAIT;
						}
					}
					else if (phase == 2)
					{
						// update reaches this by pressing play when the second unit's wind-up
						// ends. It sends pickedId with 1 and this unit's id, moves the server to
						// phase 3 and saves player and map data.
						NetClient.getInstance().sendAssign(pickedId, (byte) 1, creature.id);
						NetClient.getInstance().sendPhase((byte) 3);
						Game.showToast(Strings.HINT_PICK, false);
						
						DataCache.save(Game.homeScreen.playerState.toData(), Game.homeScreen.mapState.toData());
					}
				}
				break;

			// back to the home screen
			case 1 :
				Game.homeScreen.open();
				break;

			case 2 :
				if (finished)
				{
					// Guests get per-card buttons instead, so only non-guests send the skip button
					// on to action 4 for the current slot.
					if (!Game.guest)
					{
						handleAction(4, selected);
					}
				}
				else
				{
					// Outside the result view this asks for confirmation; the dialog's Ok button
					// fires action 3.
					Game.showDialog(Strings.CONFIRM_TEXT, new ActionButton("Ok", 3, this),
							true);
				}
				break;

			// dialog confirmed
			case 3 :
				finished = true;
				refreshButtons();
				Game.refreshState();
				break;

			// unit picked by index
			case 4 :
				// param is a slot index, coming from a guest's per-card button or from action 2.
				selected = param;
				if (selected >= 0 && selected < cards.size())
				{
					Creature2 creature = (Creature2) cards.get(selected);
					NetClient.getInstance().sendCommand((byte) 0, creature.id);
					Game.showToast(Strings.HINT_PICK, true);
					break;
				}
				// out-of-range index skips the base handler
				return;

			case 5 :
				// Cancel sends pickedId with 0 and id 0, then phase 3, and saves the same data as
				// the phase 2 path.
				NetClient.getInstance().sendAssign(pickedId, (byte) 0, (short) 0);
				NetClient.getInstance().sendPhase((byte) 3);
				
				DataCache.save(Game.homeScreen.playerState.toData(), Game.homeScreen.mapState.toData());
				break;
		}

		super.handleAction(id, param);
	}

	public void onEnter()
	{
		// Clears navigation buttons left from an earlier visit before refreshButtons picks new
		// ones.
		focusButton = null;
		leftButton = null;
		rightButton = null;
		backButton = null;

		phase = 0;
		finished = false;
		frameCounter = 0;

		// Slot 0 sits in the centre 50 px above the bottom, and slots 1 and 2 sit 60 px to each
		// side and 10 px lower. With centerX 120 and height 320 the slots are (120, 270), (60,
		// 280) and (180, 280).
		slotPositions = ArrayUtil.newArray(3, 2);
		slotPositions[0][0] = Frame.centerX;
		slotPositions[0][1] = Frame.height - 50;
		slotPositions[1][0] = Frame.centerX - 60;
		slotPositions[1][1] = Frame.height - 40;
		slotPositions[2][0] = Frame.centerX + 60;
		slotPositions[2][1] = Frame.height - 40;

		playButton = new ActionButton(Strings.LABEL_PLAY, 0, this);
		secondaryButton = new ActionButton(Strings.LABEL_BACK, 1, this);
		secondaryButton = Gfx.alignButton(secondaryButton, 1);
		cancelButton = new ActionButton(Strings.LABEL_CANCEL, 5, this);
		cancelButton = Gfx.alignButton(cancelButton, 0);
		if (!Game.guest)
		{
			cancelButton = Gfx.alignButton(cancelButton, 2);
		}
		tertiaryButton = new ActionButton(Strings.LABEL_SKIP, 2, this);
		tertiaryButton = Gfx.alignButton(tertiaryButton, 2);
		refreshButtons();

		// Cards are moved back to their slots on every entry, which drops any position left from
		// earlier walking.
		for (int i = 0; i < cards.size(); i++)
		{
			Creature2 creature = (Creature2) cards.get(i);
			creature.posX = slotPositions[i][0];
			creature.posY = slotPositions[i][1];
		}

		GameScreen.state = null;

		if (Game.layer == null)
		{
			Game.layer = new ParticleLayer();
		}
		// Particles keep running when the screen is entered from the home screen or the Navigator;
		// any other entry resets them.
		if (Game.currentScreen != Game.homeScreen && Game.currentScreen != Navigator.getInstance())
		{
			Game.layer.reset();
		}

		// The selection goes back to 0 only on entry from the home screen, so returning from the
		// Navigator keeps the chosen slot.
		if (Game.currentScreen == Game.homeScreen)
		{
			selected = 0;
		}

		// Shows the creature again, since a unit boarding it hides it.
		creature.visible = true;
		super.onEnter();
		Game.relayout();
	}

	public void render(Canvas g)
	{
		// Any exception from the particle layers is swallowed, so the rest of the frame still
		// draws.
		try
		{
			if (Game.layer != null)
			{
				Game.layer.drawBack(g);
				Game.layer.drawFront(g);
			}
		}
		catch (Exception e)
		{ }

		g.drawImage(Gfx.bgImage, Frame.centerX, Effects.screenHeight / 2, 3);

		for (int i = 0; i < buttons.size(); i++)
		{
			ActionButton btn = (ActionButton) buttons.get(i);
			btn.draw(g, btn.x, btn.y);
		}

		if (creature.visible)
		{
			creature.drawEffects(g);
			creature.drawOverlay(g);
			creature.drawShake(g, Game.shakeOffset);
		}

		// All three slots are walked, occupied or not, so empty slots get a placeholder and the
		// selector can rest on them.
		for (int i = 0; i < 3; i++)
		{
			if (i < cards.size())
			{
				Creature2 creature = (Creature2) cards.get(i);
				creature.drawShadow(g, creature.posX);

				// offsetY lifts a jumping unit. A unit with a mount instead follows the mount's
				// bob taken from scrollOffset.
				int posY = creature.posY - creature.offsetY;
				if (creature.mount != null)
				{
					creature.mount.drawEffects(g);
					creature.mount.drawOverlay(g);
					posY = creature.posY - scrollOffset / 10;
				}

				creature.drawFigure(g, creature.posX, posY, creature.poseA, creature.spriteFrame);

				// The mount's shake pass is drawn after its rider.
				if (creature.mount != null)
				{
					creature.mount.drawShake(g, Game.shakeOffset);
				}
			}
			else if (!finished)
			{
				g.drawImage(Entity2.nameSheet, slotPositions[i][0] + 1, slotPositions[i][1], 3);

				// Slots 0 and 1 always show the HP panel, and slot 2 shows it only when there is
				// more than one card.
				if (i < 2 || cards.size() > 1)
				{
					Gfx.drawPanel(g, slotPositions[i][0] - 15, slotPositions[i][1] - 32, 30, 16, (byte) 1, 4);
					Fonts.small.draw(g, Strings.LABEL_HP, slotPositions[i][0], slotPositions[i][1] - 30, 2);
				}
			}

			// The result view marks the slot with a still cursor; other phases use the animated
			// selector.
			if (i == selected && Game.isReady())
			{
				if (finished)
				{
					g.drawImage(Gfx.cursorImage, slotPositions[i][0], slotPositions[i][1] - 52, 3);
				}
				else
				{
					drawSelector(g, slotPositions[i][0], slotPositions[i][1] - 52);
				}
			}
		}

		if (Game.layer != null)
		{
			Game.layer.drawTop(g);
		}
		for (int i = 0; i < cards.size(); i++)
		{
			if (i < cards.size())
			{
				Creature2 creature = (Creature2) cards.get(i);
				
				byte layer = 0;
				
				// The unit's side chooses the layer index: 6 for side 1, 3 for side 2 and 0
				// otherwise.
				if (creature.side == 1)
				{
					layer = 6;
				}
				else if (creature.side == 2)
				{
					layer = 3;
				}
				
				creature.drawLayers(g, layer, -1);
				creature.drawLayer(g, layer);
				
				if (creature.shadow != null)
				{
					creature.shadow.draw(g);
				}
			}
		}

		// The right button is drawn last, so it sits above the units.
		if (rightButton != null)
		{
			rightButton.draw(g, rightButton.x, rightButton.y);
		}
	}

	// Single-frame selector bobs up and down; animated one plays its frames back and forth
	private static void drawSelector(Canvas g, int x, int y)
	{
		if (Gfx.selector.frameCount == 1)
		{
			// tick % 5 raises the image 0 to 4 px and then lets it drop back.
			g.drawImage(Gfx.selector.image, x, y - Game.tick % 5, 3);
		}
		else
		{
			if (pulseUp)
			{
				// The frame moves on every third tick and turns at both ends, so with 4 frames
				// pulse runs 0, 1, 2, 3, 2, 1, 0.
				if (Game.tick % 3 == 0)
				{
					pulse++;
				}
				if (pulse >= Gfx.selector.frameCount - 1)
				{
					pulseUp = false;
				}
			}
			else
			{
				if (Game.tick % 3 == 0)
				{
					pulse--;
				}
				if (pulse <= 0)
				{
					pulseUp = true;
				}
			}
			Gfx.selector.drawFrame(pulse, x, y - 3, 0, 3, g);
		}
	}

	public void update()
	{
		// Keeps the creature on its base point with the current bob applied.
		creature.setPosition(Frame.width / 7 << 2, Frame.height - 105, scrollOffset / 10, creature.facing);
		
		// On about one update in 40 the bob picks a new direction at random.
		if (MathUtil.randomInt(40) == 0)
		{
			// 50%
			if (MathUtil.randomInt(2) == 0)
			{
				scrollStep = 4;
			}
			else
			{
				scrollStep = -4;
			}
		}
		
		// The bounds turn the bob around: from 0 it rises to 4 and comes back, and on the way down
		// it turns at -52.
		if (scrollOffset > 0 && scrollStep > 0)
		{
			scrollStep = -4;
		}
		else if (scrollOffset < -50 && scrollStep < 0)
		{
			scrollStep = 4;
		}
		
		scrollOffset += scrollStep;

		if (Game.layer != null)
		{
			Game.layer.update();
		}
		// Every 100 updates, slot (frameCounter / 100) % 3 gets its power label: attack text for
		// side 1 and defense text for side 2.
		if (frameCounter % 100 == 0)
		{
			int index = (frameCounter / 100) % 3;
			if (index < cards.size())
			{
				Creature2 creature = (Creature2) cards.get(index);
				if (creature.side == 1)
				{
					creature.label = Strings.PREFIX_ATTACK + " " + MathUtil.formatNumber((int) creature.power);
				}
				else if (creature.side == 2)
				{
					creature.label = Strings.PREFIX_DEFENSE + " " + MathUtil.formatNumber((int) creature.power);
				}
				else
				{
					// Other sides get no label. Adding 90 brings the next slot's turn ten updates
					// later instead of a hundred: 100 becomes 190, then 191 after the increment
					// below, and 200 comes ten updates on.
					frameCounter += 90;
				}
			}
		}

		for (int i = 0; i < cards.size(); i++)
		{
			Creature2 creature = (Creature2) cards.get(i);
			creature.prevY = creature.posY;
			creature.addTicks(14);
			creature.advanceAnim();

			// frame is bumped before each state reads it, so a state entered with frame 0 first
			// shows entry 1.
			creature.frame++;
			// idle
			if (creature.state == 0)
			{
				if (creature.frame > creature.idleFrames.length - 1)
				{
					creature.frame = 0;
				}
				creature.spriteFrame = creature.idleFrames[creature.frame];
			}
			else
			{
				// wind-up before moving
				if (creature.state == 2)
				{
					if (creature.frame > frameSequence.length - 1)
					{
						creature.frame = 0;
						creature.state = 1;
						// The walk ends at a point 10 px left of and 24 px below the creature.
						creature.targetX = this.creature.x - 10;
						creature.targetY = this.creature.y + 24;
						// In phase 2 the end of the wind-up presses play, whose action 0 sends the
						// second assignment.
						if (phase == 2)
						{
							playButton.press();
						}
					}
					else
					{
						creature.spriteFrame = frameSequence[creature.frame];
					}
				}
				// walking towards the target
				else if (creature.state == 1)
				{
					if (creature.frame > creature.moveFrames.length - 1)
					{
						creature.frame = 0;
					}
					creature.spriteFrame = creature.moveFrames[creature.frame];
					
					creature.posX += creature.velX;
					creature.posY += creature.velY;

					// Within 12 px of the target the unit starts its jump. Its velocity is set to
					// one sixth of the remaining way to the boarding point, which is (x - 10, y)
					// in phase 1 and 2 px higher otherwise.
					if (Entity2.distance(creature.posX, creature.posY, creature.targetX, creature.targetY) < 12)
					{
						creature.velX = 0;
						creature.velY = 0;
						creature.state = 5;
						if (phase == 1)
						{
							creature.velX = (this.creature.x - 10 - creature.posX) / 6;
							creature.velY = (this.creature.y - creature.posY) / 6;
						}
						else
						{
							creature.velX = (this.creature.x - 10 - creature.posX) / 6;
							creature.velY = (this.creature.y - 2 - creature.posY) / 6;
						}
						creature.frame = 0;
						creature.poseA = 2;
						creature.poseB = 2;
					}
					else
					{
						creature.stepMove();
					}
				}
				// jump onto the target
				else if (creature.state == 5)
				{
					creature.posX += creature.velX;
					creature.posY += creature.velY;
					creature.spriteFrame = 60;

					// Jump height by frame after entry: frame 1 gives 10, frames 2 and 3 give 12,
					// frame 4 gives 12 - 5 = 7, and frame 5 lands.
					if (creature.frame < 2)
					{
						creature.offsetY = (creature.frame + 1) * 5;
					}
					else
					{
						if (creature.frame == 2 || creature.frame == 3)
						{
							creature.offsetY = 12;
						}
						else
						{
							if (creature.offsetY > 3)
							{
								creature.offsetY = 12 - (creature.frame - 3) * 5;
							}
						}
					}

					// Five velocity steps cover five sixths of the way, and landing snaps the unit
					// onto its final point.
					if (creature.frame == 5)
					{
						creature.offsetY = 0;
						creature.state = 0;
						creature.velX = 0;
						creature.velY = 0;
						// In phase 1 the unit boards: the scene creature is hidden and is drawn
						// from now on as this unit's mount.
						if (phase == 1)
						{
							creature.posX = this.creature.x - 10;
							creature.posY = this.creature.y;
							this.creature.visible = false;
							creature.mount = this.creature;
							if (cards.size() > 1)
							{
								creature.label = Strings.MSG_ASSIGNED;
							}
						}
						else
						{
							// Otherwise the unit stands 20 px left of the spot where a boarding
							// unit lands.
							creature.posX = this.creature.x - 30;
							creature.posY = this.creature.y - 2;
						}

						// With a single card there is no second pick, so the landing itself sends
						// the assignment and phase 3.
						if (cards.size() == 1)
						{
							NetClient.getInstance().sendAssign(pickedId, (byte) 0, creature.id);
							NetClient.getInstance().sendPhase((byte) 3);
							Game.showToast(Strings.HINT_PICK, false);
						}
						// Leaves the card loop, so cards after this one are not updated on this
						// frame.
						break;
					}
				}
			}
		}

		frameCounter++;

		// In phase 1 with several cards, a selection that is on the picked slot or out of range
		// moves to the next index on each update.
		if (phase == 1 && cards.size() > 1)
		{
			if (selected < 0 || selected >= cards.size() || selected == pickedSlot)
			{
				selected = selected + 1;
			}
		}
	}

	public void handleKeys()
	{
		if (phase == 2)
		{
			return;
		}

		// left
		if (Game.isPressed(0))
		{
			// In phase 1 the picked slot is skipped: with slot 1 picked, left only moves slot 2 to
			// slot 0.
			if (phase == 1 && pickedSlot == 1)
			{
				if (selected == 2)
				{
					selected = 0;
				}
			}
			else if (selected == 0 || cards.size() > 1)
			{
				// Left cycles 0 → 1 → 2 → 0; with a single card it works only from slot 0.
				if (selected == 0)
				{
					selected = 1;
				}
				else if (selected == 1)
				{
					selected = 2;
				}
				else if (selected == 2)
				{
					selected = 0;
				}
			}
			Game.consumeKey(0);
		}
		// right
		else if (Game.isPressed(2))
		{
			// With slot 0 picked, right only moves slot 1 to slot 2.
			if (phase == 1 && pickedSlot == 0)
			{
				if (selected == 1)
				{
					selected = 2;
				}
			}
			else if (selected == 1 || cards.size() > 1)
			{
				// Right cycles 0 → 2 → 1 → 0; with a single card it works only from slot 1.
				if (selected == 0)
				{
					selected = 2;
				}
				else if (selected == 1)
				{
					selected = 0;
				}
				else if (selected == 2)
				{
					selected = 1;
				}
			}
			Game.consumeKey(2);
		}

		// The result view keeps the selection on occupied slots; other phases allow all three.
		if (finished)
		{
			selected = Gfx.clamp(selected, cards.size() - 1, true);
		}
		else
		{
			selected = Gfx.clamp(selected, 2, true);
		}

		super.handleKeys();
	}

	public void handleTouch()
	{
		if (phase == 2)
		{
			return;
		}

		if (Game.touched)
		{
			// Each slot's hit box is 40 px wide, centred on the slot, and 80 px tall, ending 10 px
			// below it. Slot (120, 270) covers x 100 to 140 and y 200 to 280.
			for (int i = 0; i < slotPositions.length; i++)
			{
				int x = slotPositions[i][0] - buttonWidth / 2;
				int y = slotPositions[i][1] - buttonHeight + 10;
				int w = buttonWidth;
				int h = buttonHeight;

				if (Game.inRect(x, y, w, h))
				{
					if (finished)
					{
						if (i < cards.size())
						{
							selected = i;
							tertiaryButton.press();
						}
					}
					else if (i <= cards.size())
					{
						// Outside the result view, occupied slots and the first empty one (i ==
						// cards.size()) take a touch.
						selected = i;
						playButton.press();
					}
					
					// A hit uses up the touch even when it triggers nothing.
					Game.touched = false;
					break;
				}
			}
		}

		// Updates the per-card buttons built for guests.
		for (int i = 0; i < buttons.size(); i++)
		{
			ActionButton btn = (ActionButton) buttons.get(i);
			btn.update();
		}

		super.handleTouch();
	}

	private void refreshButtons()
	{
		// Only the guests' per-card buttons are kept in buttons; the navigation buttons are
		// reassigned below.
		buttons.clear();
		if (finished)
		{
			if (Game.isReady())
			{
				tertiaryButton = new ActionButton(Strings.LABEL_SKIP, 2, this);
				focusButton = tertiaryButton;
			}

			// In the result view Start goes on the right; its action 0 leaves the result view.
			playButton = new ActionButton(Strings.LABEL_START, 0, this);
			playButton = Gfx.alignButton(playButton, 2);
			rightButton = playButton;
			leftButton = secondaryButton;

			// Guests pick a unit with a button 92 px above each card, which fires action 4 with
			// that card's index.
			if (Game.guest)
			{
				for (int i = 0; i < cards.size(); i++)
				{
					Creature2 creature = (Creature2) cards.get(i);

					ActionButton btn = new ActionButton(Strings.LABEL_UNIT, 4, i, this);
					btn.place(creature.posX, creature.posY - 92, null, btn.sprite);
					btn.layer = 3;
					buttons.add(btn);
				}
			}
		}
		else if (phase == 0)
		{
			playButton = new ActionButton(Strings.LABEL_PLAY, 0, this);
			if (Game.isReady())
			{
				focusButton = playButton;
			}
		}
		else if (phase == 1)
		{
			// With several cards, phase 1 offers Next and Cancel. With one card no button is
			// shown, because the landing sends the assignment by itself.
			if (cards.size() > 1)
			{
				playButton = new ActionButton(Strings.LABEL_NEXT, 0, this);
				if (Game.isReady())
				{
					focusButton = playButton;
				}
				leftButton = null;
				rightButton = cancelButton;
			}
			else
			{
				focusButton = null;
				leftButton = null;
				rightButton = null;
			}
		}
		else if (phase == 2)
		{
			focusButton = null;
			leftButton = null;
			rightButton = null;
		}
	}
}
