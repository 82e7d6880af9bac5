/*
 * Shared static helpers for the Robolectric and plain tests. They find the BoardView and its Board
 * in an activity, read and write private fields by reflection, tap cells by touch position, count
 * sound effects, build token arrays and advance the main looper. Taps and show() end with idle(),
 * so that posted work has run before a test looks at the screen.
 */
package com.zalralix.Lines;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: the game's board behind a screen, fields set by reflection, taps and time. */
final class Play {

  private Play() {
  }

  static BoardView view(Activity activity) {
    return activity.findViewById(R.id.boardView);
  }

  static Board board(Activity activity) {
    return (Board) get(view(activity), "_board");
  }

  /**
   * Reflection failures become AssertionErrors, so the tests fail without declaring checked
   * exceptions.
   */
  static Object get(Object target, String name) {
    try {
      return field(target, name).get(target);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static void set(Object target, String name, Object value) {
    try {
      field(target, name).set(target, value);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private static Field field(Object target, String name) throws NoSuchFieldException {
    // A Class as target means a static field of that class, as with Scores._instance.
    Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
    // Superclasses are searched too, so inherited private fields such as View's mAttachInfo are
    // found; the nearest declaration wins.
    for (; type != null; type = type.getSuperclass()) {
      for (Field field : type.getDeclaredFields()) {
        if (field.getName().equals(name)) {
          field.setAccessible(true);
          return field;
        }
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** Counts the sound effects that the board view asks its window to play, such as the click. */
  static int[] recordSoundEffects(Activity activity) throws ClassNotFoundException {
    // A one-element array, so that the handler can raise the count and the caller can read it
    // live.
    final int[] effects = {0};
    Object attachInfo = get(view(activity), "mAttachInfo");
    // The original callbacks are kept, and every call is passed on to them.
    final Object window = get(attachInfo, "mRootCallbacks");
    Class<?> callbacks = Class.forName("android.view.View$AttachInfo$Callbacks");
    set(attachInfo, "mRootCallbacks", Proxy.newProxyInstance(callbacks.getClassLoader(),
        new Class<?>[] {callbacks}, (proxy, method, args) -> {
          if (method.getName().equals("playSoundEffect")) {
            effects[0]++;
          }
          // setAccessible is needed because the Callbacks interface is not public.
          method.setAccessible(true);
          return method.invoke(window, args);
        }));
    return effects;
  }

  /** A board of regular tokens in a pattern where no two neighbours share a type. */
  static Token[] fullBoard() {
    // The pattern gives type (x + 3y) % 7. Neighbours differ by 1 across, 3 down, 4 on the
    // down-right diagonal and 2 on the down-left one, all nonzero mod 7, so no two neighbours in
    // any of the eight directions share a type.
    Token[] cells = new Token[Board.COLUMNS * Board.ROWS];
    for (int i = 0; i < cells.length; i++) {
      cells[i] = token((i % 9 + 3 * (i / 9)) % 7, false);
    }
    return cells;
  }

  static int firstRegular(Board board) {
    // The loop has no bound: the caller must have at least one regular token on the board.
    for (int i = 0; ; i++) {
      if (board.getToken(i) != null && !board.getToken(i).isVirtual()) {
        return i;
      }
    }
  }

  static Token token(int type, boolean virtual) {
    // type indexes Token.Type.values(), so it must be between 0 and the number of types minus 1.
    return new Token(Token.Type.values()[type], virtual);
  }

  /** Puts the cells on the screen's board and shows them, as a restored game would. */
  static Board show(Activity activity, Token[] cells) {
    Board board = board(activity);
    set(board, "_board", cells);
    // onBoardReset makes the view rebuild its token views from the new cells.
    view(activity).onBoardReset(board);
    idle();
    return board;
  }

  static void tap(Activity activity, int index) {
    BoardView view = view(activity);
    // The cell size comes from the width and is used for both axes. Index 22 is tapped at ((4 +
    // .5) * cell, (2 + .5) * cell), the centre of column 4, row 2.
    float cell = view.getWidth() / 9f;
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
        (index % 9 + .5f) * cell, (index / 9 + .5f) * cell, 0));
    idle();
  }

  /** Each cell as its token's type, "v" added for a virtual one, or "-" when empty. */
  static List<String> snapshot(Board board) {
    List<String> cells = new ArrayList<String>();
    for (int i = 0; i < board.size(); i++) {
      Token token = board.getToken(i);
      cells.add(token == null ? "-" : token.getType() + (token.isVirtual() ? "v" : ""));
    }
    return cells;
  }

  static void idle() {
    // Runs the main looper with the clock moved forward 5 seconds, so delayed posts are run as
    // well.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
  }
}
