/*
 * Exercises the Board's rules with no screen attached. Each test builds a board through board(),
 * which resets it and then swaps in a prepared 81-cell array by reflection. It plays through
 * move(), which selects, moves and ends the round, and then reads the cells, the score, or the
 * path captured by the listener. Cells are numbered row by row as index = x + 9 * y, so 72 is
 * column 0 of the last row. The path, score and remaining fields are filled by the listener and by
 * line(), so a check of them must come after the call that fills them.
 */
package com.zalralix.Lines;

import static com.zalralix.Lines.Play.fullBoard;
import static com.zalralix.Lines.Play.set;
import static com.zalralix.Lines.Play.snapshot;
import static com.zalralix.Lines.Play.token;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules that the main screen rests on, played on the Board alone. */
public class BoardTest {

  /**
   * Cells of the last reported move path, with start and end included; it stays null until a move
   * is reported, which the undo test relies on.
   */
  private Integer[] path;
  private int score;
  private int remaining;

  /**
   * Only moves are recorded; the reset, add and remove callbacks are left empty.
   */
  private final Board.Listener listener = new Board.Listener() {
    @Override
    public void onBoardReset(Board board) {
    }

    @Override
    public void onBoardTokenMoved(Board board, int fromIndex, int toIndex, Integer[] path) {
      // The clone gives the test its own copy, which stays unchanged whatever the board later does
      // with the array it passed.
      BoardTest.this.path = path.clone();
    }

    @Override
    public void onBoardTokenAdded(Board board, int index) {
    }

    @Override
    public void onBoardTokenRemoved(Board board, int index) {
    }
  };

  /**
   * reset runs first so the board has the rest of a new game's state; the prepared array then
   * replaces its cells.
   */
  private Board board(Token[] cells) {
    Board board = new Board(listener);
    board.reset();
    set(board, "_board", cells);
    return board;
  }

  /**
   * playAt takes a column and a row, so an index splits as index % 9 and index / 9; for 72 that is
   * (0, 8). The first tap must select and the second must move, before nextRound ends the round
   * and reports whether a line was removed.
   */
  private static Board.NextRoundResult move(Board board, int from, int to) {
    assertEquals(Board.PlayAtResult.TOKEN_SELECTED, board.playAt(from % 9, from / 9));
    assertEquals(Board.PlayAtResult.TOKEN_MOVED, board.playAt(to % 9, to / 9));
    return board.nextRound();
  }

  /** Four tokens of type 0 from (x, y) in steps of (dx, dy), and a fifth moved in from cell 72. */
  private Board.NextRoundResult line(int lineSize, int length, int x, int y, int dx, int dy) {
    // The run is laid out without its last cell, which the token from 72 then fills: with length 5
    // and (2, 2, 1, 0), cells 20 to 23 are set and the move goes to 24.
    Token[] cells = new Token[81];
    for (int i = 0; i < length - 1; i++) {
      cells[(x + i * dx) + 9 * (y + i * dy)] = token(0, false);
    }
    cells[72] = token(0, false);
    Board board = board(cells);
    board.setLineSize(lineSize);
    // For the anti-diagonal (2, 6, 1, -1) with length 5 this is 6 + 9 * 2 = 24, the up-right end
    // of the run.
    int end = (x + (length - 1) * dx) + 9 * (y + (length - 1) * dy);
    Board.NextRoundResult result = move(board, 72, end);
    score = board.getScore();
    // A token still at the end cell means no line was cleared.
    remaining = board.getToken(end) == null ? 0 : 1;
    return result;
  }

  @Test
  public void lineInEachDirectionIsRemovedAndShorterRunIsNot() {
    // A row, a column, the down-right diagonal and the up-right diagonal, each starting from (x,
    // y) with a step of (dx, dy).
    int[][] directions = {{2, 2, 1, 0}, {2, 2, 0, 1}, {2, 2, 1, 1}, {2, 6, 1, -1}};
    for (int[] d : directions) {
      assertEquals(Board.NextRoundResult.TOKEN_REMOVED, line(5, 5, d[0], d[1], d[2], d[3]));
      assertEquals(15, score);
      assertEquals(0, remaining);

      // One token short of the line size, nothing is removed, the score stays 0 and the moved
      // token remains.
      assertEquals(Board.NextRoundResult.ROUND_DONE, line(5, 4, d[0], d[1], d[2], d[3]));
      assertEquals(0, score);
      assertEquals(1, remaining);
    }
  }

  @Test
  public void scoreGrowsWithLineSizeAndCountsASharedCellOnce() {
    // At line size 4, a run of four scores 8; at 6, a run of six scores 24; at 5, a run of six
    // scores 21.
    line(4, 4, 2, 2, 1, 0);
    assertEquals(8, score);
    line(6, 6, 2, 2, 1, 0);
    assertEquals(24, score);
    line(5, 6, 2, 2, 1, 0);
    assertEquals(21, score);

    // A row and a column of five that meet at the cell moved into: nine cells.
    Token[] cells = new Token[81];
    // Row cells 20 to 23 and column cells 33, 42, 51 and 60 both end at 24, so moving there
    // completes a row and a column of five that share that cell, nine distinct cells, at the
    // default line size.
    for (int i = 0; i < 4; i++) {
      cells[20 + i] = token(0, false);
      cells[24 + 9 * (i + 1)] = token(0, false);
    }
    cells[72] = token(0, false);
    Board board = board(cells);
    assertEquals(Board.NextRoundResult.TOKEN_REMOVED, move(board, 72, 24));
    assertEquals(39, board.getScore());
  }

  @Test
  public void pathIsShortestAndPassesVirtualButNotRegularTokens() {
    // The regular token at 4 blocks row 0, so the path from 0 to 8 must dip into row 1 and come
    // back: 8 steps across plus 2 vertical steps make 10 steps, or 11 cells. The virtual token at
    // 31 lies off that route.
    Token[] cells = new Token[81];
    cells[0] = token(0, false);
    cells[4] = token(1, false);
    cells[31] = token(2, true);
    Board board = board(cells);

    move(board, 0, 8);
    assertEquals(11, path.length);
    assertFalse(Arrays.asList(path).contains(4));
    // Every step moves exactly one column or one row, never diagonally.
    for (int i = 1; i < path.length; i++) {
      int step = Math.abs(path[i] - path[i - 1]);
      assertTrue(step == 1 || step == 9);
    }

    // The virtual token at 31 sits on the straight route along row 3 from 27 to 35, and the path
    // runs through it.
    cells = new Token[81];
    cells[27] = token(0, false);
    cells[31] = token(1, true);
    board = board(cells);
    move(board, 27, 35);
    assertArrayEquals(new Integer[] {27, 28, 29, 30, 31, 32, 33, 34, 35}, path);
  }

  @Test
  public void virtualTokenOnTargetMovesToFreeCell() {
    Token[] cells = new Token[81];
    Token mover = cells[0] = token(0, false);
    Token virtual = cells[1] = token(1, true);
    Board board = board(cells);

    // The mover lands on the virtual token's cell; no nextRound is called before the checks.
    board.playAt(0, 0);
    board.playAt(1, 0);

    assertSame(mover, board.getToken(1));
    // The virtual token must still be on the board exactly once, in another cell, and still
    // virtual.
    int found = 0;
    for (int i = 0; i < 81; i++) {
      if (board.getToken(i) == virtual) {
        found++;
      }
    }
    assertEquals(1, found);
    assertTrue(virtual.isVirtual());
  }

  /** The board as a saved game brings it back: serialized, read again, given its listener. */
  private Board restored(Board board) throws Exception {
    // A Java serialization round trip, as saving and reloading a game would do.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(board);
    board = (Board) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
        .readObject();
    // The listener is set again on the object read back, so that later moves reach this test's
    // fields.
    board.setListener(listener);
    return board;
  }

  @Test
  public void undoWorksOnceAndOnlyAfterAMoveAlsoInARestoredGame() throws Exception {
    // On a freshly reset board, undo reports no move, so path stays null.
    Board board = new Board(listener);
    board.reset();
    board.undo();
    assertNull(path);

    Token[] cells = new Token[81];
    cells[0] = token(0, false);
    cells[40] = token(1, true);
    board = board(cells);
    List<String> before = snapshot(board);
    move(board, 0, 80);
    board = restored(board);
    // The round must have changed at least one cell, so the equality checked after undo is not
    // trivially true.
    assertFalse(before.equals(snapshot(board)));

    board.undo();
    // Undo is finished by nextRound, which reports UNDO_DONE; only after that does the snapshot
    // match the one taken before the move, virtual token included.
    assertEquals(Board.NextRoundResult.UNDO_DONE, board.nextRound());
    assertEquals(before, snapshot(board));

    // A second undo in a row reports no move and leaves the cells alone.
    path = null;
    board.undo();
    assertNull(path);
    assertEquals(before, snapshot(board));
  }

  @Test
  public void fewerThanThreeFreeCellsTakeThatManyTrayTokens() {
    // With 79 and 80 empty, moving 78 to 79 leaves 78 and 80 as the only free cells, so only two
    // of the three tray tokens can be placed.
    Token[] cells = fullBoard();
    cells[79] = null;
    cells[80] = null;
    Board board = board(cells);

    assertEquals(Board.NextRoundResult.ROUND_DONE, move(board, 78, 79));

    Token[] tray = {board.getTrayToken(0), board.getTrayToken(1), board.getTrayToken(2)};
    int placed = 0;
    // Every cell must end up filled, and each virtual token must be one of the tray's.
    for (int i = 0; i < 81; i++) {
      Token token = board.getToken(i);
      assertNotNull(token);
      if (token.isVirtual()) {
        assertTrue(Arrays.asList(tray).contains(token));
        placed++;
      }
    }
    assertEquals(2, placed);
  }

  @Test
  public void lastMoveThatClearsALineIsNotGameOver() {
    // Cells 0 to 3 hold type 0, a virtual type-5 token sits at 4, and a type-0 token sits at 13,
    // just below 4. Moving 13 onto 4 sends the virtual token to 13, the only free cell, and
    // completes the row 0 to 4. Because cells are freed, cell 5 can still be selected afterwards.
    Token[] cells = fullBoard();
    for (int i = 0; i < 4; i++) {
      cells[i] = token(0, false);
    }
    cells[4] = token(5, true);
    cells[13] = token(0, false);
    Board board = board(cells);

    assertEquals(Board.NextRoundResult.TOKEN_REMOVED, move(board, 13, 4));
    assertEquals(Board.PlayAtResult.TOKEN_SELECTED, board.playAt(5, 0));
  }
}
