/*
 * Drives a loading screen that holds the player while a new scene is prepared. reset clears the
 * previous scene's entities, effects, dialogs and flags and stamps the start time. draw paints a
 * black screen with the loading text and an animated icon. update waits on the static active and
 * running flags, the loader backlog and a short warmup, then puts the hero, HUD and slots in a
 * neutral state, runs the SceneLoader and starts effects. The static flags are shared with other
 * classes, so reset must run before update, and update does nothing until another class sets both
 * active and running.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.EntityList;
import game.com.silvershield.onepiece.Viewport;
import game.com.silvershield.onepiece.text.Fonts;
import game.com.silvershield.onepiece.text.TextWrap;

public final class GameScene extends Screen2
{
	public static boolean active;
	public static boolean running;
	public static boolean warmup;
	private long startTime;
	/**
	 * When not null, update passes these bytes to the map's restore before resetting the hero.
	 */
	public byte[] savedMap;
	public static byte mode;
	public static byte stage;
	public static short extra;
	private int frameCount = 0;
	/**
	 * Counts update calls spent in warmup; reset and the end of warmup both put it back to zero.
	 */
	private int warmupTicks = 0;

	/**
	 * Copied into Config.selectedIndex once update finishes loading; stays -1 until some caller
	 * sets it.
	 */
	public byte lastIndex = (byte)-1;

	static 
	{
		Static.regClass(89);
		// Runs after class registration, so the flags hold their initial values as soon as the
		// class is loaded.
		GameScene.cinitclone();
	}

	public static void cinitclone()
	{
		active = false;
		running = false;
		warmup = true;
		stage = 0;
	}

	public final void reset()
	{
		GameScene.active = false;
		GameState.overlay.visible = false;
		warmup = true;
		GameScreen.refreshAll = true;
		GameScreen.locked = false;

		GameScreen.setLoadStep(1);

		super.reset();

		// The 15 second backlog timeout in update is measured from this stamp, so it restarts on
		// every reset.
		this.startTime = GameState.now;

		if (Hud.dialogOpen)
		{
			Hud.dialogOpen = false;
		}

		GameState.tasks.clear();
		GameScreen.effects.removeAllElements();
		GameScreen.bullets.removeAllElements();
		GameScreen.drops.removeAllElements();

		this.frameCount = 0;
		this.warmupTicks = 0;
		// Dropped here and recreated lazily in update, so each load gets a fresh loader.
		GameState.sceneLoader = null;
		GameScreen.popups.removeAllElements();

		// A reloaded map makes the cached minimap and scenery invalid; nulling them forces a
		// rebuild.
		if (GameState.map.isReloaded())
		{
			Hud.minimap = null;
			SceneryLayer.cache = null;
		}

		GameScreen.setLoadStep(2);
		// Clearing the dialog singletons keeps panels from the previous scene from reappearing.
		InfoDialog.instance = null;
		EquipMenu.instance = null;
		ListDialog.instance = null;
		InputDialog.instance = null;
		ConfirmDialog.instance = null;
		ScrollScreen.instance = null;
		PartyPanel.instance = null;
		PopupDialog.instance = null;
		ChatDialog.instance = null;
	}

	public final void markDone()
	{
		GameState.state = 2;
	}

	public final void draw(Canvas canvas)
	{
		try
		{
			GameState.prepare(canvas);
			canvas.setColor(0);
			canvas.fillRect(0, 0, Viewport.width, Viewport.height);
			canvas.drawString(BaseModule.loadingText, Viewport.centerX, GameFlags.bannerHeight / 2, 3);
			// The frame index cycles with the global tick: tick 25 with 8 frames shows frame 1.
			// The offsets place the icon so that it ends at the bottom right corner.
			Screen.loadingIcon.drawFrame(GameState.tick % Screen.loadingIcon.frameCount, Viewport.width - Screen.loadingIcon.width, Viewport.height - Screen.loadingIcon.height, 0, 3, canvas);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void update()
	{
		try
		{
			// Counted before the gates, so it keeps growing while update is still waiting.
			this.frameCount++;
			if (!GameScene.active || !GameScene.running)
			{
				return;
			}
			// wait until few loads are pending or 15 seconds have passed
			if (Loader.instance.pendingCount() > 20 && (GameState.now - this.startTime) / 1000L <= 15L)
			{
				// Integer division stretches the wait until 16 s have elapsed: 15999 ms gives 15,
				// which still passes the <= 15 test.
				return;
			}

			GameScreen.setLoadStep(3);
			if (GameScene.warmup)
			{
				this.warmupTicks += 1;
				// The call that takes the counter to 11 ends warmup but still returns, so loading
				// starts on the next call.
				if (this.warmupTicks > 10)
				{
					GameScene.warmup = false;
					this.warmupTicks = 0;
				}

				return;
			}

			// drop missing or removed entities
			for (int i = 0; i < GameScreen.entities.size(); i++)
			{
				Actor e;
				if ((e = (Actor)GameScreen.entities.elementAt(i)) == null || e.removed)
				{
					GameScreen.entities.removeElement(e);
					// Steps back so the element shifted into slot i is checked as well.
					i--;
				}
			}

			if (this.savedMap != null)
			{
				GameState.map.restore(this.savedMap);
			}

			GameScreen.hero.path = null;
			GameScreen.hero.target = null;
			GameScreen.hero.targetItem = null;
			GameScreen.hero.action = 0;
			GameScreen.hero.stop();
			GameScreen.hero.attackDelay = 0;
			// Setting the targets to the current position leaves the hero standing still.
			GameScreen.hero.targetX = GameScreen.hero.x;
			GameScreen.hero.targetY = GameScreen.hero.y;
			GameScreen.setLoadStep(4);
			if (GameScreen.hero.linked)
			{
				// A linked hero has a matching actor, which is moved to the hero's position.
				Actor e = Actor.findById(GameScreen.hero.id);
				if (e != null)
				{
					e.setPosition(GameScreen.hero.x, GameScreen.hero.y);
				}
			}

			Hud.selectedRow = -1;
			Hud.selectedColumn = -1;
			Hud.mainList.offset = 0;
			Hud.mainList.selected = 0;
			Hud.mainList.top = 0;
			Hud.sideList.offset = 0;
			Player.setBusy(false);
			boolean keepReady = false;
			if (Config.mapType == 3)
			{
				Player.spawnIndex = MathUtil.random(Actor.spawnPoints.length);
				// The path runs from a randomly chosen spawn point to the hero's current tile.
				GameScreen.hero.path = GameState.map.findPath(Actor.spawnPoints[Player.spawnIndex][0], Actor.spawnPoints[Player.spawnIndex][1], GameScreen.hero.x / Config.tileSize, GameScreen.hero.y / Config.tileSize, 200, GameScreen.hero);
			}

			if (Config.mapType == 4)
			{
				Card card = null;
				for (int i = 0; i < Player.shopGoods.size(); i++)
				{
					Card card2;
					// Only the first shop good of type 4 is used.
					if ((card2 = (Card)Player.shopGoods.elementAt(i)).type == 4)
					{
						card = card2;
						break;
					}
				}

				if (card != null)
				{
					Message2 msg = new Message2(card.itemId, card.iconId);
					
					msg.count = card.count;
					msg.price = card.price;
					msg.tradable = false;
					// In each row, the first slot whose selection has state 0 receives the item.
					// Later such slots in that row are cleared, and slots with any other state are
					// left alone.
					for (int i = 0; i < Player.slots.length; i++)
					{
						int count = 1;
						for (int j = 0; j < Player.slots[i].length; j++)
						{
							// visit the columns with the first and third swapped
							int k = j;
							// For j = 0, 1, 2 the columns are visited in the order 2, 1, 0, and
							// columns past 2 keep their place. Column 2 therefore gets the item
							// whenever it qualifies.
							if (j == 0)
							{
								k = 2;
							}
							else if (k == 2)
							{
								k = 0;
							}

							TargetSelector slot;
							if ((slot = Player.slots[i][k]).selected != null && slot.selected.state == 0)
							{
								if (count != 0)
								{
									Player.slots[i][k].select(msg, msg.price);
									count = 0;
								}
								else
								{
									Player.slots[i][k].selected = null;
								}
							}
						}
					}
				}
				else
				{
					// With no such good, every slot selection is cleared.
					for (int i = 0; i < Player.slots.length; i++)
					{
						for (int j = 0; j < Player.slots[i].length; j++)
						{
							TargetSelector slot;
							if ((slot = Player.slots[i][j]).selected != null)
							{
								Player.slots[i][j].selected = null;
							}
						}
					}
				}
			}
			else if (GameScreen.screenMode == 0)
			{
				if (Config.edgeWalk)
				{
					if (GameScene.stage == 2)
					{
						// Applies only within 100 px of the left or right edge of the map.
						if (GameScreen.hero.x < 100 || GameScreen.hero.x > GameState.map.pixelWidth - 100)
						{
							// Snaps x down to a multiple of 24 to give the path's starting point;
							// for example, 73 becomes 72.
							int edge = GameScreen.hero.x / 24 * 24;
							if (GameScreen.hero.x < 100)
							{
								GameScreen.hero.x = 0;
							}
							else
							{
								GameScreen.hero.x = GameState.map.pixelWidth - Config.tileSize;
							}

							GameScreen.hero.targetX = GameScreen.hero.x;
							GameScreen.hero.targetY = GameScreen.hero.y;
							GameScreen.hero.path = GameState.map.findPath(edge / Config.tileSize, GameScreen.hero.y / Config.tileSize, GameScreen.hero.x / Config.tileSize, GameScreen.hero.y / Config.tileSize, 20, GameScreen.hero);
							GameScreen.hero.moveState = 1;
							Player.ready = false;
							// When no path of at most 20 steps exists, the hero is put back at the
							// snapped position and stays ready.
							if (GameScreen.hero.path == null || GameScreen.hero.path.length > 20)
							{
								GameScreen.hero.x = edge;
								Player.ready = true;
								keepReady = true;
							}
						}
					}
					else if (GameScene.stage == 1)
					{
						GameScreen.sendAction((short)32, 0, GameScreen.hero.x, GameScreen.hero.y, GameScreen.hero.id, GameScreen.hero.frame, (byte)GameScreen.hero.facing, GameScreen.hero);
					}
				}

			}

			// Overrides the false set above; ready stays true only through the fallback in the
			// edge branch.
			Player.ready = keepReady;
			if (GameState.sceneLoader == null)
			{
				GameState.sceneLoader = new SceneLoader();
			}

			GameState.sceneLoader.load(GameScene.mode, GameScene.extra);
			Config.selectedIndex = this.lastIndex;
			GameState.mainScreen.refresh();
			Hud.scrollY = 0;
			GameState.dialogTop = Viewport.height / 4 * 3;
			// The title width is the text width plus 20, with a floor of 100; 60 px of text gives
			// 80, which is raised to 100.
			if ((Hud.titleWidth = Fonts.stringWidth(Config.mapName(GameState.map.id)) + 20) < 100)
			{
				Hud.titleWidth = 100;
			}

			if (Config.startPoints != null && GameScreen.screenMode == 0)
			{
				for (int i = 0; i < Config.startPoints.length; i++)
				{
					// The first entry matching the map id and zone wins, and its columns 2 to 4
					// are passed to placeAt.
					if (Config.startPoints[i][0] == GameState.map.id && Config.startPoints[i][1] == GameState.map.zone)
					{
						GameScreen.hero.placeAt((byte)Config.startPoints[i][2], (int)Config.startPoints[i][3], (int)Config.startPoints[i][4]);
						break;
					}
				}
			}

			EffectManager.getInstance().prepare();
			// The queue is created once, and body sprites load only at that moment and only when a
			// guide step is set.
			if (GameScreen.queue == null)
			{
				GameScreen.queue = new EntityList();
				if (GameScreen.guideStep >= 0)
				{
					BodySprites.load(false);
				}
			}

			if (GameState.map.id == 1 && GameScreen.guideStep == 14)
			{
				GameScreen.showGuide(14, 0);
			}

			Config.mapTitleLines = TextWrap.wrap(Config.mapName(GameState.map.id), 70);
			EffectManager.getInstance().start();
			return;
		}
		catch (Exception e)
		{
			// An exception stops this pass partway, leaving the later steps undone for that call.
			e.printStackTrace();
		}
	}

}
