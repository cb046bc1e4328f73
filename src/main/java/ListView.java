/*
 * Draws and drives a vertically scrolling list in one of two modes. setup with text wraps it into
 * read-only lines that only scroll; setup with null text starts an empty menu that addItem fills
 * with labels, integer values and per-item enabled bits. Each frame, update either animates
 * scrollOffset toward targetScroll, ignoring input until it lands, or reads InputState for drags,
 * taps and up, down and OK keys. paint then draws the rows visible at scrollOffset. A finished
 * choice shows in focusIndex and selectedValue for one frame only, and setup must run before
 * addItem because it creates the vectors.
 */
import java.util.Vector;

public class ListView {
	/**
	 * Shared by every instance: the row under the last press, armed only when that press may
	 * become a tap; a release over the same row confirms it, and a drag clears it.
	 */
	private static int pendingIndex = -1;
	public int viewHeight;
	public Vector items;
	private Vector values;
	public int targetScroll;
	public int itemHeight;
	public int left;
	public int top;
	public int width;
	public int height;
	private int marqueeX;
	public int itemCount;
	public int scrollOffset;
	public int contentHeight;
	private int listMode;
	public boolean centered;
	private int alignment;
	private int enabledMask;
	private int marqueeStep;
	private int dragStart;
	public int selected;
	public int focusIndex;
	public int selectedValue;
	private SpriteFont font;
	private SpriteFont disabledFont;
	private int scrollDirection;
	private int pageSize;

	/**
	 * Maps pointer y to a row: -9999 above the view, 9999 below it or past the last item; e.g. top
	 * 100, scrollOffset 30, itemHeight 20 and pointer y 125 give (125-100+30)/20 = 2.
	 */
	private int touchedIndex() {
		int result = 9999;
		if (InputState.pointerY < this.top) {
			result = -9999;
		} else if (InputState.pointerY < this.top + this.viewHeight) {
			int touchedRow = (InputState.pointerY - this.top + this.scrollOffset) / this.itemHeight;
			if (touchedRow < this.itemCount) {
				result = touchedRow;
			}
		}

		return result;
	}

	public String getItem(int index) {
		return (String) this.items.elementAt(index);
	}

	public void update() {
		int diff;
		int step;
		// Each call moves half the remaining distance, at least 2, without overshooting, so 0
		// toward 40 goes 20, 30, 35, 38, 40, and the next call clears targetScroll.
		if (this.targetScroll >= 0) {
			diff = this.scrollOffset - this.targetScroll;
			step = Math.abs(diff >> 1);
			if (step < 2) {
				step = 2;
			}

			if (diff < 0) {
				this.scrollOffset += step;
				if (this.scrollOffset > this.targetScroll) {
					this.scrollOffset = this.targetScroll;
				}
			} else if (diff > 0) {
				this.scrollOffset -= step;
				if (this.scrollOffset < this.targetScroll) {
					this.scrollOffset = this.targetScroll;
				}
			} else {
				this.targetScroll = -1;
				this.scrollDirection = 0;
			}
		} else {
			// States 0 and -1 drop the drag anchor, state 1 inside the list sets it, and state 2
			// scrolls by the movement since it.
			if (InputState.pointerState == 0 || InputState.pointerState == -1) {
				this.dragStart = -1;
			}

			if (InputState.pointerState != 1) {
				if (InputState.pointerState == 2 && this.dragStart != -1) {
					int delta = InputState.pointerY - this.dragStart;
					// Moves under 7 pixels are ignored so a tap does not scroll; a drag
					// re-anchors, records its direction for the release snap and disarms the tap.
					if (Math.abs(delta) > 6) {
						this.scrollOffset -= delta;
						if (this.scrollOffset + this.viewHeight > this.contentHeight) {
							this.scrollOffset = this.contentHeight - this.viewHeight;
						} else if (this.scrollOffset < 0) {
							this.scrollOffset = 0;
						}

						this.dragStart = InputState.pointerY;
						this.scrollDirection = delta > 0 ? -1 : 1;
						pendingIndex = -1;
					}
				}
			} else if (InputState.isPointerInRect(this.left, this.top, this.width, this.viewHeight)) {
				Game.onUserInput();
				this.dragStart = InputState.pointerY;
			} else {
				this.dragStart = -1;
			}

			// In text mode a press turns into a drag at once, and keys animate one row at a time.
			if (this.listMode == 1) {
				if (InputState.pointerState == 1 && InputState.isPointerInRect(this.left, this.top, this.width, this.viewHeight)) {
					InputState.pointerState = 2;
				}

				int target;
				if (InputState.keyDown) {
					target = this.scrollOffset + this.itemHeight;
					this.targetScroll = target;
					if (target + this.viewHeight > this.contentHeight) {
						this.targetScroll = this.contentHeight - this.viewHeight;
					}
				} else if (InputState.keyUp) {
					target = this.scrollOffset - this.itemHeight;
					this.targetScroll = target;
					if (target < 0) {
						this.targetScroll = 0;
					}
				}
			} else {
				int previous = this.selected;
				this.selectedValue = -1;
				this.focusIndex = -1;
				if (InputState.keyDown) {
					InputState.resetKeys();
					// tries caps the search at one full lap, so the loop ends even with no enabled
					// item.
					int tries = 0;
					// move down to the next flagged item, wrapping around
					do {
						this.selected++;
						if (this.selected == this.itemCount) {
							this.selected = 0;
						}
						tries++;
					} while (tries != this.itemCount && !this.isEnabled(this.selected));

					// Keeps pageSize rows visible below the selection; e.g. top 0, viewHeight 200,
					// rows of 20, pageSize 3: row 7 at offset 0 sits at 140, so the target becomes
					// (7+1+3)*20-200 = 20.
					if (this.getSelectedPosition() >= this.top + this.viewHeight - this.pageSize * this.itemHeight) {
						this.targetScroll = (this.selected + 1 + this.pageSize) * this.itemHeight - this.viewHeight;
						if (this.targetScroll < 0) {
							this.targetScroll = 0;
						} else if (this.targetScroll + this.viewHeight > this.contentHeight) {
							this.targetScroll = this.contentHeight - this.viewHeight;
						}
					} else if (this.getSelectedPosition() < this.top) {
						this.targetScroll = this.selected * this.itemHeight;
					}
				} else if (InputState.keyUp) {
					InputState.resetKeys();
					int tries = 0;
					// move up to the previous flagged item, wrapping around
					do {
						this.selected--;
						if (this.selected < 0) {
							this.selected = this.itemCount - 1;
						}
						tries++;
					} while (tries != this.itemCount && !this.isEnabled(this.selected));

					// Mirrors the down case: a wrap to the bottom aligns the selection with the
					// view's bottom, otherwise pageSize rows stay visible above it.
					if (this.getSelectedPosition() >= this.top + this.viewHeight) {
						this.targetScroll = (this.selected + 1) * this.itemHeight - this.viewHeight;
						if (this.targetScroll < 0) {
							this.targetScroll = 0;
						}
					} else if (this.getSelectedPosition() < this.top + this.pageSize * this.itemHeight) {
						this.targetScroll = (this.selected - this.pageSize) * this.itemHeight;
						if (this.targetScroll < 0) {
							this.targetScroll = 0;
						}
					}
				} else if (!InputState.keyOk && !InputState.navigationKeyDown || !this.isEnabled(this.selected)) {
					if (InputState.pointerState == 1 && this.dragStart != -1) {
						int touched = this.touchedIndex();
						if (this.isEnabled(touched)) {
							// With centered set, a press on a new row only selects it and a press
							// on the selected row arms the tap; otherwise any enabled row arms it
							// at once.
							if (this.centered) {
								if (touched == this.selected) {
									pendingIndex = touched;
								}
							} else {
								Game.feedback(30);
								pendingIndex = touched;
							}

							this.selected = touched;
						}

						InputState.pointerState = 2;
					}

					// After a drag the selection is moved one row per frame back into view.
					if (this.getSelectedPosition() < this.top && this.selected < this.itemCount - 1) {
						++this.selected;
					}

					if (this.getSelectedPosition() + this.itemHeight > this.top + this.viewHeight && this.selected > 0) {
						--this.selected;
					}

					if (InputState.pointerState == -1) {
						InputState.pointerState = 0;
						int released = this.touchedIndex();
						if (released == pendingIndex) {
							this.focusIndex = released;
							this.selectedValue = this.getValue(released);
						}

						pendingIndex = -1;
						// Snaps to a row edge in the last drag's direction; e.g. rows of 20 and
						// offset 47 give 40 after the pointer moved down and 60 after it moved up.
						int remainder = this.scrollOffset % this.itemHeight;
						if (remainder != 0) {
							// snap to a whole row in the direction of the last drag
							if (this.scrollDirection < 0) {
								this.targetScroll = this.scrollOffset / this.itemHeight * this.itemHeight;
							} else if (this.scrollDirection > 0) {
								this.targetScroll = (this.scrollOffset / this.itemHeight + 1) * this.itemHeight;
							}
						}
					}
				} else {
					InputState.resetKeys();
					this.focusIndex = this.selected;
					this.selectedValue = this.getValue(this.selected);
				}

				if (this.selected != previous) {
					this.marqueeX = this.left;
				}
			}
		}

	}

	/**
	 * Text mode wraps text at width-2 with one font-height row per line; viewHeight is height
	 * rounded down to whole rows, e.g. 105 with rows of 20 gives 100, capped at the content. Menu
	 * mode starts empty with all items enabled and a marquee step of width/85, or 3 when that is
	 * 0.
	 */
	public void setup(int left, int top, int width, int height, String text, int alignment, SpriteFont font, SpriteFont disabledFont) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.font = font;
		this.disabledFont = disabledFont;
		this.targetScroll = -1;
		this.scrollDirection = 0;
		this.scrollOffset = 0;
		if (text != null) {
			this.listMode = 1;
			this.values = null;
			this.items = null;
			this.items = font.wrapText(text, width - 2);
			this.itemCount = this.items.size();
			this.itemHeight = font.getHeight();
			this.contentHeight = this.itemCount * this.itemHeight;
			this.viewHeight = height / this.itemHeight * this.itemHeight;
			if (this.viewHeight > this.contentHeight) {
				this.viewHeight = this.contentHeight;
			}
		} else {
			this.listMode = 0;
			this.values = null;
			this.items = null;
			this.items = new Vector();
			this.values = new Vector();
			this.itemHeight = Game.menuItemHeight;
			this.contentHeight = 0;
			this.itemCount = 0;
			this.selected = 0;
			this.marqueeX = left;
			this.marqueeStep = width / 85;
			if (this.marqueeStep == 0) {
				this.marqueeStep = 3;
			}
			this.enabledMask = -1;
			this.centered = false;
		}
		this.alignment = alignment;
		this.dragStart = -1;
	}

	/**
	 * One bit per index in an int, so only indexes 0 to 31 have their own bit; Java masks the
	 * shift count, so index 32 shares bit 0.
	 */
	public void setEnabled(int index, boolean enabled) {
		int bit = 1 << index;
		if (enabled) {
			this.enabledMask = bit | this.enabledMask;
		} else {
			this.enabledMask = ~bit & this.enabledMask;
		}
	}

	public void paint(com.herocraft.sdk.android.v graphics) {
		int clipX = graphics.a();
		int clipY = graphics.b();
		int clipWidth = graphics.c();
		int clipHeight = graphics.d();
		graphics.b(this.left, this.top, this.width, this.viewHeight);
		int textX;
		// alignment 1 anchors text at the centre, 8 at the right edge and any other value at the
		// left.
		switch (this.alignment) {
			case 1:
				textX = this.left + (this.width >> 1);
				break;
			case 8:
				textX = this.left + this.width;
				break;
			default:
				textX = this.left;
				break;
		}
		// Starts at the first partly shown row, e.g. offset 47, rows of 20 and a 16-pixel font
		// start at row 2 at y = top - 7 + 2.
		int index = this.scrollOffset / this.itemHeight;
		for (int y = this.top - this.scrollOffset % this.itemHeight + (this.itemHeight - this.font.getHeight() >> 1); y < this.top + this.viewHeight; y += this.itemHeight) {
			String text = (String) this.items.elementAt(index);
			if (this.listMode == 0) {
				int textWidth = this.font.getStringWidth(text);
				if (!this.isEnabled(index)) {
					if (textWidth > this.width) {
						this.disabledFont.drawString(graphics, text, this.left, y, 20);
					} else {
						this.disabledFont.drawString(graphics, text, textX, y, this.alignment | 0x10);
					}
				} else if (textWidth > this.width) {
					if (index == this.selected) {
						// scroll the selected text that is wider than the list
						this.marqueeX -= this.marqueeStep;
						// Once the first copy has fully passed the left edge it jumps to the
						// second copy's place; e.g. left 0, width 100, text 150: at -150 it moves
						// to 50.
						if (this.marqueeX + textWidth <= this.left) {
							this.marqueeX = this.marqueeX + textWidth + (this.width >> 1);
						}
						int nextX = textWidth + this.marqueeX + (this.width >> 1);
						this.font.drawString(graphics, text, this.marqueeX, y, 20);
						if (nextX < this.left + this.width) {
							this.font.drawString(graphics, text, nextX, y, 20);
						}
					} else {
						this.font.drawString(graphics, text, this.left, y, 20);
					}
				} else {
					this.font.drawString(graphics, text, textX, y, this.alignment | 0x10);
				}
			} else {
				this.font.drawString(graphics, text, textX, y, this.alignment | 0x10);
			}
			index++;
		}
		graphics.b(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Recomputes viewHeight as setup does; pageSize is a third of the visible rows, e.g. 10 give
	 * 3.
	 */
	public void addItem(String label, int value) {
		this.items.addElement(label);
		this.values.addElement(new Integer(value));
		this.itemCount++;
		this.contentHeight += this.itemHeight;
		this.viewHeight = this.height / this.itemHeight * this.itemHeight;
		if (this.viewHeight > this.contentHeight) {
			this.viewHeight = this.contentHeight;
		}
		this.pageSize = this.getVisibleCount() / 3;
	}

	public int getSelectedPosition() {
		return this.getItemPosition(this.selected);
	}

	public int getValue(int index) {
		return (Integer) this.values.elementAt(index);
	}

	public int getItemPosition(int index) {
		return this.itemHeight * index - this.scrollOffset + this.top;
	}

	/**
	 * Uses viewHeight as it stands, which grows with each added item.
	 */
	public void centerVertically() {
		this.top += this.height - this.viewHeight >> 1;
		this.height = this.viewHeight;
	}

	public int getFirstVisible() {
		return this.scrollOffset / this.itemHeight;
	}

	public boolean isEnabled(int index) {
		return (this.enabledMask >> index & 1) == 1;
	}

	/**
	 * A partly shown row counts, e.g. 210 pixels of 20-pixel rows give 11.
	 */
	public int getVisibleCount() {
		int count = this.viewHeight / this.itemHeight;
		return this.viewHeight % this.itemHeight > 0 ? count + 1 : count;
	}

	/**
	 * Jumps without animation, and only when the row is out of view, aligning it with the top or
	 * bottom edge.
	 */
	public void setSelected(int selected) {
		if (this.selected != selected) {
			this.marqueeX = this.left;
			this.selected = selected;
			if (this.getSelectedPosition() < this.top) {
				this.scrollOffset = this.selected * this.itemHeight;
			} else if (this.getSelectedPosition() >= this.top + this.viewHeight) {
				this.scrollOffset = (this.selected + 1) * this.itemHeight - this.viewHeight;
			}
		}
	}

	/**
	 * e.g. rows of 20, viewHeight 200, first visible row 2 and rows 3 give target 100, and
	 * selection 1 becomes 5.
	 */
	public void scrollBy(int rows) {
		this.targetScroll = this.getFirstVisible() * this.itemHeight + this.itemHeight * rows;
		if (this.targetScroll < 0) {
			this.targetScroll = 0;
		} else if (this.targetScroll + this.viewHeight > this.contentHeight) {
			this.targetScroll = this.contentHeight - this.viewHeight;
		}
		if (this.selected * this.itemHeight < this.targetScroll) {
			this.selected = this.targetScroll / this.itemHeight;
			this.marqueeX = this.left;
		} else if (this.selected * this.itemHeight >= this.targetScroll + this.viewHeight) {
			this.selected = this.targetScroll / this.itemHeight + this.getVisibleCount() - 1;
			this.marqueeX = this.left;
		}
	}
}
