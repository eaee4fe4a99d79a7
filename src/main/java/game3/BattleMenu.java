/*
 * Runs the ship selection and attack screen, which shows up to three ship slots around a bobbing
 * cursor sprite and steps through picking a ship, picking a target and sending the attack over
 * Network. Button commands go through onButton, which changes phase or confirming and then calls
 * refreshButtons to rebuild the soft keys and touch buttons. update animates each ship through
 * states 0 (idle), 2 (intro frames), 1 (walk) and 5 (hop). In phase 2 the end of the intro frames
 * presses attackButton and so re-enters onButton. The static fields keep the slot list and the
 * picked ship, and show must run before paint, update or handlePointer because it builds
 * slotPositions and the buttons.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;

public final class BattleMenu extends BaseScreen {
	/**
	 * Restores the static selection state; pickedSlot -1 means no ship has been picked yet.
	 */
	public static void cinitclone() {
		shipSlots = new EntityList();
		pickedSlot = -1;
		pickedShipId = 0;
		confirming = false;
		arrowFrame = 0;
		arrowRising = true;
	}

	static {
		Static.regClass(0x14);
		cinitclone();
	}

	/**
	 * Creates the screen lazily and keeps the single instance in Game.battleMenu.
	 */
	public static BattleMenu getInstance() {
		if (Game.battleMenu == null) {
			Game.battleMenu = new BattleMenu();
		}
		return Game.battleMenu;
	}

	public BattleMenu() {
		tickCounter = 0;
		buttons = new EntityList();
		phase = 0;
		walkFrames = (new int[]{
				8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 
				10, 10, 10, 10, 10
		});
		// The cursor x is four sevenths of the width rounded down by the integer divide, e.g.
		// width 240 gives 34 << 2 = 136.
		cursorSprite = new Fighter((short)0, (Display2.screenWidth / 7) << 2, Display2.screenHeight - 105, 0, (byte)2);
		touchWidth = 40;
		touchHeight = 80;
		scrollStep = 4;
	}

	public void onHide() {
		Game.pendingState = 2;
	}

	/**
	 * Commands: 0 acts on the selected slot, 1 opens the login form, 2 and 3 start repair
	 * selection, 4 requests the ship at index, and 5 sends an attack with no target. Every path
	 * except an out-of-range 4 ends in super.onButton.
	 */
	public void onButton(int cmd, int index) {
		Actor ship;
		switch (cmd) {
		case 1: // '\001'
			Game.loginForm.show();
			break;

		// In confirming mode this button is labelled back, so it only leaves repair selection.
		case 0: // '\0'
			if (confirming) {
				confirming = false;
				refreshButtons();
				break;
			}
			// An index past the last ship is an empty slot, so the screen manager is opened
			// instead.
			if (selectedIndex > shipSlots.size() - 1) {
				ScreenManager.getInstance().open(this);
				break;
			}
			ship = (Npc) shipSlots.get(selectedIndex);
			if (ship.status == 1) {
				Network.getInstance().sendShipRequest((byte) 1, ship.id);
				break;
			}
			// Phase 0 records the attacker, phase 1 takes a different ship as target (picking the
			// attacker again does nothing), and phase 2 sends the attack and the stored login
			// values to Hud.
			if (phase == 0) {
				pickedSlot = (byte) selectedIndex;
				pickedShipId = ship.id;
				ship.state = 2;
				ship.frameIndex = 0;
				phase = 1;
				refreshButtons();
			} else if (phase == 1) {
				if (ship.id != pickedShipId) {
					ship.state = 2;
					ship.frameIndex = 0;
					phase = 2;
					ship.label = Strings.targetLabel;
				}
			} else if (phase == 2) {
				Network.getInstance().sendAttack(pickedShipId, (byte) 1, ship.id);
				Network.getInstance().sendAction((byte) 3);
				Game.showMessage(Strings.waiting, false);
				Hud.update(Game.loginForm.userField.getValue(), Game.loginForm.passwordField.getValue());
			}
			break;

		case 2: // '\002'
			if (confirming) {
				if (Game.touchScreen) {
					break;
				}
				// With keys, the repair key on a chosen slot acts like that slot's touch select
				// button (command 4).
				onButton(4, selectedIndex);
				break;
			}
			// The Ok button carries command 3, which turns on confirming.
			Game.showDialog(Strings.repairPrompt, new Button("Ok", 3, this), true);
			break;

		case 3: // '\003'
			confirming = true;
			refreshButtons();
			Game.closeDialog();
			break;

		case 4: // '\004'
			selectedIndex = index;
			// An out-of-range index returns without calling super.onButton.
			if (selectedIndex >= 0 && selectedIndex < shipSlots.size()) {
				ship = (Npc) shipSlots.get(selectedIndex);
				Network.getInstance().sendShipRequest((byte) 0, ship.id);
				Game.showMessage(Strings.waiting, true);
				break;
			}
			return;

		case 5: // '\005'
			Network.getInstance().sendAttack(pickedShipId, (byte) 0, (short) 0);
			Network.getInstance().sendAction((byte) 3);
			Hud.update(Game.loginForm.userField.getValue(), Game.loginForm.passwordField.getValue());
			break;
		}
		super.onButton(cmd, index);
	}

	/**
	 * Resets the phase, lays out the three slot positions and buttons, and puts each ship on its
	 * slot. slotPositions has three rows, so shipSlots may hold at most three ships here.
	 */
	public void show() {
		centerCommand = null;
		leftCommand = null;
		rightCommand = null;
		extraButton = null;
		phase = 0;
		confirming = false;
		tickCounter = 0;
		slotPositions = ArrayUtil.newIntMatrix(3, 2);
		// Slot 0 sits at the centre 50 px above the bottom, and slots 1 and 2 sit 60 px to each
		// side and 10 px lower.
		slotPositions[0][0] = Display2.centerX;
		slotPositions[0][1] = Display2.screenHeight - 50;
		slotPositions[1][0] = Display2.centerX - 60;
		slotPositions[1][1] = Display2.screenHeight - 40;
		slotPositions[2][0] = Display2.centerX + 60;
		slotPositions[2][1] = Display2.screenHeight - 40;
		attackButton = new Button(Strings.attack, 0, this);
		itemButton = new Button(Strings.items, 1, this);
		itemButton = BaseHandler.alignButton(itemButton, 1);
		cancelButton = new Button(Strings.cancel, 5, this);
		cancelButton = BaseHandler.alignButton(cancelButton, 0);
		if (!Game.touchScreen) {
			// Without a touch screen the cancel button is realigned to position 2.
			cancelButton = BaseHandler.alignButton(cancelButton, 2);
		}
		repairButton = new Button(Strings.repair, 2, this);
		repairButton = BaseHandler.alignButton(repairButton, 2);
		refreshButtons();
		for (int i = 0; i < shipSlots.size(); i++) {
			Npc ship = (Npc) shipSlots.get(i);
			ship.x = slotPositions[i][0];
			ship.y = slotPositions[i][1];
		}

		World.session = null;
		if (Game.overlay == null) {
			Game.overlay = new Overlay();
		}
		// The overlay animation is left running when returning from the login form or the screen
		// manager, and reset otherwise.
		if (Game.currentScreen != Game.loginForm && Game.currentScreen != ScreenManager.getInstance()) {
			Game.overlay.reset();
		}
		if (Game.currentScreen == Game.loginForm) {
			selectedIndex = 0;
		}
		cursorSprite.visible = true;
		super.show();
		Game.resetKeys();
	}

	/**
	 * Draws back to front: the overlay, the title, the buttons, the cursor sprite, the slots with
	 * selection markers, the overlay foreground, ship info and the right command.
	 */
	public void paint(Canvas g) {
		try {
			if (Game.overlay != null) {
				Game.overlay.drawBackground(g);
				Game.overlay.drawEffects(g);
			}
		} catch (Exception ex) {
		}
		g.drawImage(BaseHandler.titleImage, Display2.centerX, Display2.screenHeight / 2, 3);
		for (int i = 0; i < buttons.size(); i++) {
			Button button = (Button) buttons.get(i);
			button.draw(g, button.posX, button.posY);
		}

		if (cursorSprite.visible) {
			cursorSprite.drawBullets(g);
			cursorSprite.drawBody(g);
			cursorSprite.drawOverlay(g, (byte) Game.tick);
		}
		for (int i = 0; i < 3; i++) {
			if (i < shipSlots.size()) {
				Actor ship = (Npc) shipSlots.get(i);
				ship.drawShadow(g, ship.x);
				int j = ship.y - ship.lift;
				if (ship.vehicle != null) {
					ship.vehicle.drawBullets(g);
					ship.vehicle.drawBody(g);
					// A boarded ship is drawn at the vehicle's bob height (scrollOffset / 10)
					// instead of its own hop lift.
					j = ship.y - scrollOffset / 10;
				}
				((Npc) (ship)).drawPose(g, ship.x, j, ship.direction, ship.pose);
				if (ship.vehicle != null) {
					ship.vehicle.drawOverlay(g, (byte) Game.tick);
				}
			} else if (!confirming) {
				g.drawImage(Actor.shadowImage, slotPositions[i][0] + 1, slotPositions[i][1], 3);
				// With fewer than two ships, slot 2 shows only a shadow and no empty-slot box.
				if (i < 2 || shipSlots.size() > 1) {
					BaseHandler.drawBox(g, slotPositions[i][0] - 15, slotPositions[i][1] - 32, 30, 16, (byte) 1, 4);
					Fonts.small.drawString(g, Strings.emptySlot, slotPositions[i][0],
							slotPositions[i][1] - 30, 2);
				}
			}
			if (i == selectedIndex && Game.hasKeypad()) {
				if (confirming) {
					g.drawImage(BaseHandler.selectImage, slotPositions[i][0], slotPositions[i][1] - 52, 3);
				} else {
					int x = slotPositions[i][0];
					int y = slotPositions[i][1] - 52;
					if (BaseHandler.arrowSprite.frameCount == 1) {
						// A one-frame arrow bounces instead, rising 0 to 4 px as the tick cycles
						// mod 5.
						g.drawImage(BaseHandler.arrowSprite.image(), x, y - Game.tick % 5, 3);
					} else {
						// step the arrow animation forth and back
						if (arrowRising) {
							if (Game.tick % 3 == 0) {
								arrowFrame++;
							}
							if (arrowFrame >= BaseHandler.arrowSprite.frameCount - 1) {
								arrowRising = false;
							}
						} else {
							if (Game.tick % 3 == 0) {
								arrowFrame--;
							}
							if (arrowFrame <= 0) {
								arrowRising = true;
							}
						}
						BaseHandler.arrowSprite.draw(arrowFrame, x, y - 3, 0, 3, g);
					}
				}
			}
		}

		if (Game.overlay != null) {
			Game.overlay.drawForeground(g);
		}
		for (int i = 0; i < shipSlots.size(); i++) {
			if (i < shipSlots.size()) {
				Npc ship = (Npc) shipSlots.get(i);
				int p = 0;
				// Palette 6 marks status 1 (repair), 3 marks status 2 (busy) and 0 marks the rest.
				if (ship.status == 1) {
					p = 6;
				} else if (ship.status == 2) {
					p = 3;
				}
				ship.drawInfo(g, (byte) p, -1);
				ship.drawLabel(g, (byte) p);
				if (ship.effect != null) {
					ship.effect.draw(g);
				}
			}
		}

		if (rightCommand != null) {
			rightCommand.draw(g, rightCommand.posX, rightCommand.posY);
		}
	}

	public void update() {

		cursorSprite.setPosition((Display2.screenWidth / 7) << 2, Display2.screenHeight - 105, scrollOffset / 10, cursorSprite.facing);
		// There is a 1-in-40 chance per tick to pick a random bob direction. The bounds below keep
		// scrollOffset between -52 and 4 in steps of 4, so the sprite offset scrollOffset / 10
		// stays between -5 and 0.
		if (MathUtil.nextInt(40) == 0) {
			if (MathUtil.nextInt(2) == 0) {
				scrollStep = 4;
			} else {
				scrollStep = -4;
			}
		}
		if (scrollOffset > 0 && scrollStep > 0) {
			scrollStep = -4;
		} else if (scrollOffset < -50 && scrollStep < 0) {
			scrollStep = 4;
		}
		scrollOffset += scrollStep;
		if (Game.overlay != null) {
			Game.overlay.update();
		}
		// Every 100 ticks one slot's label is refreshed, cycling k through 0, 1, 2 (e.g.
		// tickCounter 300 gives slot 1).
		if (tickCounter % 100 == 0) {
			int k = tickCounter / 100 % 3;
			if (k < shipSlots.size()) {
				Actor ship = (Npc) shipSlots.get(k);
				if (ship.status == 1) {
					ship.label = (new StringBuffer()).append(Strings.repairLabel).append(" ").append(MathUtil.formatTime((int) ship.remaining)).toString();
				} else if (ship.status == 2) {
					ship.label = (new StringBuffer()).append(Strings.busyLabel).append(" ").append(MathUtil.formatTime((int) ship.remaining)).toString();
				} else {
					// A ready ship is skipped quickly: 300 becomes 390, then 391 after the
					// increment below, so the next slot is checked 9 ticks later.
					tickCounter += 90;
				}
			}
		}
		for (int l = 0; l < shipSlots.size(); l++) {
			Npc actor = (Npc) shipSlots.get(l);
			actor.lastY = actor.y;
			actor.setSpeed(14);
			actor.tick();
			actor.frameIndex++;
			if (actor.state == 0) {
				if (actor.frameIndex > actor.frameCycle.length - 1) {
					actor.frameIndex = 0;
				}
				actor.pose = actor.frameCycle[actor.frameIndex];
			} else if (actor.state == 2) {
				if (actor.frameIndex > walkFrames.length - 1) {
					actor.frameIndex = 0;
					actor.state = 1;
					actor.targetX = cursorSprite.screenX - 10;
					actor.targetY = cursorSprite.screenY + 24;
					if (phase == 2) {
						attackButton.press();
					}
				} else {
					actor.pose = walkFrames[actor.frameIndex];
				}
			} else if (actor.state == 1) {
				if (actor.frameIndex > Sprites.walkCycle.length - 1) {
					actor.frameIndex = 0;
				}
				actor.pose = Sprites.walkCycle[actor.frameIndex];
				actor.x += actor.velX;
				actor.y += actor.velY;
				if (Actor.distance(actor.x, actor.y, actor.targetX,
						actor.targetY) < 12) {
					actor.velX = 0;
					actor.velY = 0;
					actor.state = 5;
					// The hop velocity covers a sixth of the remaining distance per tick, and the
					// landing point is snapped at frame 5.
					if (phase == 1) {
						actor.velX = (cursorSprite.screenX - 10 - actor.x) / 6;
						actor.velY = (cursorSprite.screenY - actor.y) / 6;
					} else {
						actor.velX = (cursorSprite.screenX - 10 - actor.x) / 6;
						actor.velY = (cursorSprite.screenY - 2 - actor.y) / 6;
					}
					actor.frameIndex = 0;
					actor.direction = 2;
					actor.nextFacing = 2;
					// continue skips moveTowardTarget for the tick that enters the hop.
					continue;
				}
				actor.moveTowardTarget();
			} else if (actor.state == 5) {
				actor.x += actor.velX;
				actor.y += actor.velY;
				actor.pose = 0x3c;
				// hop: rise, hold, then drop back down
				if (actor.frameIndex < 2) {
					((Npc) (actor)).lift = (actor.frameIndex + 1) * 5;
				} else if (actor.frameIndex == 2 || actor.frameIndex == 3) {
					((Npc) (actor)).lift = 12;
				} else if (((Npc) (actor)).lift > 3) {
					((Npc) (actor)).lift = 12 - ((actor.frameIndex - 3) * 5);
				}
				if (actor.frameIndex == 5) {
					((Npc) (actor)).lift = 0;
					actor.state = 0;
					actor.velX = 0;
					actor.velY = 0;
					// In phase 1 the ship lands on the cursor sprite, hides it and rides it as its
					// vehicle. Otherwise it lands 30 px left of it.
					if (phase == 1) {
						actor.x = cursorSprite.screenX - 10;
						actor.y = cursorSprite.screenY;
						cursorSprite.visible = false;
						actor.vehicle = cursorSprite;
						if (shipSlots.size() > 1) {
							actor.label = Strings.boardedLabel;
						}
					} else {
						actor.x = cursorSprite.screenX - 30;
						actor.y = cursorSprite.screenY - 2;
					}
					// With a single ship there is no target to pick, so the attack is sent at once
					// with the ship's own id.
					if (shipSlots.size() == 1) {
						Network.getInstance().sendAttack(pickedShipId, (byte) 0, actor.id);
						Network.getInstance().sendAction((byte) 3);
						Game.showMessage(Strings.waiting, false);
					}
					// break ends the loop, so ships after the landing one are not updated on this
					// tick.
					break;
				}
			}
		}

		tickCounter++;
		// While picking a target, the selection moves one step per tick off the picked slot or out
		// of range.
		if (phase == 1 && shipSlots.size() > 1) {
			if (selectedIndex < 0 || selectedIndex >= shipSlots.size() || selectedIndex == pickedSlot) {
				selectedIndex++;
			}
		}
	}

	public void handleKeys() {
		if (phase == 2) {
			return;
		}

		// Key 0 steps 0, 1, 2, 0 and key 2 steps 0, 2, 1, 0. With one ship only the move between
		// slot 0 and slot 1 (the first empty slot) is allowed. In phase 1, key 0 with slot 1
		// picked and key 2 with slot 0 picked skip the picked slot, or do nothing from the other
		// end.
		if (Game.isKeyPressed(0)) {
			if (phase == 1 && pickedSlot == 1) {
				if (selectedIndex == 2) {
					selectedIndex = 0;
				}
			} else if (selectedIndex == 0 || shipSlots.size() > 1) {
				if (selectedIndex == 0) {
					selectedIndex = 1;
				} else if (selectedIndex == 1) {
					selectedIndex = 2;
				} else if (selectedIndex == 2) {
					selectedIndex = 0;
				}
			}
			// Clearing the key makes one press move one step.
			Game.clearKey(0);
		} else if (Game.isKeyPressed(2)) {
			if (phase == 1 && pickedSlot == 0) {
				if (selectedIndex == 1) {
					selectedIndex = 2;
				}
			} else if (selectedIndex == 1 || shipSlots.size() > 1) {
				if (selectedIndex == 0) {
					selectedIndex = 2;
				} else if (selectedIndex == 1) {
					selectedIndex = 0;
				} else if (selectedIndex == 2) {
					selectedIndex = 1;
				}
			}
			Game.clearKey(2);
		}
		// Repair selection is limited to the occupied slots, and normal selection to the three
		// slots.
		if (confirming) {
			selectedIndex = BaseHandler.clamp(selectedIndex, shipSlots.size() - 1, true);
		} else {
			selectedIndex = BaseHandler.clamp(selectedIndex, 2, true);
		}
		super.handleKeys();
	}

	public void handlePointer() {
		if (phase == 2) {
			return;
		}
		if (Game.touchPending) {
			// Each slot's hit box is 40 px wide, centred on the slot, and runs from 70 px above it
			// to 10 px below it.
			for (int i = 0; i < slotPositions.length; i++) {
				if (Game.inBounds(slotPositions[i][0] - touchWidth / 2, slotPositions[i][1] - touchHeight + 10,
						touchWidth, touchHeight)) {
					if (confirming) {
						if (i < shipSlots.size()) {
							selectedIndex = i;
							repairButton.press();
						}
					} else if (i <= shipSlots.size()) {
						selectedIndex = i;
						attackButton.press();
					}
					// The touch is consumed so one tap selects at most one slot.
					Game.touchPending = false;
					break;
				}
			}
		}
		for (int i = 0; i < buttons.size(); i++) {
			Button button = (Button) buttons.get(i);
			button.handlePointer();
		}

		super.handlePointer();
	}

	/**
	 * Rebuilds the soft keys and touch buttons from confirming and phase. Confirming is checked
	 * first, whatever the phase.
	 */
	private void refreshButtons() {
		buttons.clear();
		if (confirming) {
			if (Game.hasKeypad()) {
				repairButton = new Button(Strings.repair, 2, this);
				centerCommand = repairButton;
			}
			attackButton = new Button(Strings.back, 0, this);
			attackButton = BaseHandler.alignButton(attackButton, 2);
			rightCommand = attackButton;
			leftCommand = itemButton;

			if (Game.touchScreen) {
				for (int i = 0; i < shipSlots.size(); i++) {
					Actor actor = (Npc) shipSlots.get(i);
					// Each touch select button carries command 4 and its slot index, and sits 92
					// px above its ship.
					Button flyButton = new Button(Strings.select, 4, i, this);
					flyButton.place(actor.x, actor.y -
							92, null, flyButton.label);
					flyButton.anchor = 3;
					buttons.add(flyButton);
				}
			}
		} else if (phase == 0) {
			attackButton = new Button(Strings.attack, 0, this);
			if (Game.hasKeypad()) {
				centerCommand = attackButton;
			}
		} else if (phase == 1) {
			if (shipSlots.size() > 1) {
				attackButton = new Button(Strings.confirm, 0, this);
				if (Game.hasKeypad()) {
					centerCommand = attackButton;
				}
				leftCommand = null;
				rightCommand = cancelButton;
			} else {
				// With one ship the attack follows the hop automatically, so no commands are
				// shown.
				centerCommand = null;
				leftCommand = null;
				rightCommand = null;
			}
		} else if (phase == 2) {
			centerCommand = null;
			leftCommand = null;
			rightCommand = null;
		}
	}

	/**
	 * Ships by slot index 0 to 2, as Npc entries.
	 */
	public static EntityList shipSlots;
	public static byte pickedSlot;
	public static short pickedShipId;
	public static boolean confirming;
	private int tickCounter;
	private int selectedIndex;
	private Button attackButton;
	private Button itemButton;
	private Button repairButton;
	private Button cancelButton;
	private EntityList buttons;
	private int slotPositions[][];
	/**
	 * 0 picking the attacker, 1 picking the target, 2 attack under way, where keys and touch are
	 * ignored.
	 */
	private byte phase;
	private int walkFrames[];
	private Fighter cursorSprite;
	public static int arrowFrame;
	public static boolean arrowRising;
	private int touchWidth;
	private int touchHeight;
	/**
	 * Bob direction, +4 or -4 per tick, added to scrollOffset.
	 */
	private int scrollStep;
	private int scrollOffset;
	private Button extraButton;
}
