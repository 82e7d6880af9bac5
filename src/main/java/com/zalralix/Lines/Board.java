/*
 * Holds the state of a 9×9 line game: tokens move along open paths, and runs of one type at least
 * _lineSize long are removed and scored. Otherwise the next tray of tokens lands on random free
 * cells. reset must run first. A playAt that returns TOKEN_MOVED leaves the round unscored until
 * nextRound runs. Likewise, undo only starts the reverse move, and the next nextRound finishes it.
 * Every change to the grid is reported to the Listener, so a view can redraw or animate it.
 */
package com.zalralix.Lines;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;

class Board implements Serializable
{
    /// The total number of columns on the board.
    static final int COLUMNS = 9;

    /// The total number of rows on the board.
    static final int ROWS = 9;

    private static final long serialVersionUID = 1L;
    /**
     * 81 cells, addressed by row-major indexes 0..80 that indexOf, rowOf and columnOf convert.
     */
    private static final int BOARD_SIZE = COLUMNS * ROWS;

    /// The minimum default length of a line to be considered for removal.
    private static final int DEFAULT_LINE_SIZE = 5;

    private static final class Tray implements Serializable, Cloneable
    {
        /**
         * Upper bound on tokens placed per round: placeTokens places the smaller of this and the
         * number of free cells.
         */
        static final int TRAY_SIZE = 3;

        private static final long serialVersionUID = 1L;

        private Token [] _tray;

        public Tray()
        {
            _tray = new Token[TRAY_SIZE];
            reset();
        }

        /**
         * Fills each slot with a new Token object, so tokens handed out earlier by get and already
         * placed on the board are left untouched.
         */
        public void reset()
        {
            for (int i = 0; i < _tray.length; i++) {
                _tray[i] = new Token(true);
            }
        }

        public int size()
        {
            return _tray.length;
        }

        public Token get(int i)
        {
            return _tray[i];
        }

        /**
         * Deep copy: super.clone copies the reference to the same array, so a new array of cloned
         * tokens replaces it, and changing the live tray cannot alter the undo snapshot. Because
         * Tray implements Cloneable, super.clone does not throw here.
         */
        @Override
        protected Tray clone()
        {
            Tray tray = null;

            try {
                tray = (Tray) super.clone();

                Token [] newTray = new Token[_tray.length];

                for (int i = 0; i < _tray.length; i++) {
                    if (_tray[i] != null) {
                        newTray[i] = _tray[i].clone();
                    }
                }

                tray._tray = newTray;
            }
            catch (CloneNotSupportedException exception) {
                exception.printStackTrace();
            }

            return tray;
        }
    }

    /**
     * Snapshot of the empty cells of _board taken at construction; later writes to _board are not
     * seen, so callers build a new one after changing the grid.
     */
    private final class FreePositions
    {
        private final Random RANDOM = new Random();

        private final ArrayList<Integer> _positions = new ArrayList<Integer>();

        public FreePositions()
        {
            for (int i = 0; i < _board.length; i++) {
                Token token = _board[i];

                if (token == null) {
                    _positions.add(i);
                }
            }
        }

        public boolean isEmpty()
        {
            return _positions.size() == 0;
        }

        public int size()
        {
            return _positions.size();
        }

        public int getRandomPosition()
        {
            assert _positions.size() > 0;

            // ArrayList.remove(int) removes by position and returns the element, so repeated calls
            // give distinct cells; the assert marks that callers must check isEmpty or size first.
            return _positions.remove(RANDOM.nextInt(_positions.size()));
        }
    }

    /**
     * Collects, as a set of indexes, every cell that belongs to a same-type run of at least
     * _lineSize cells through any of the given indexes. It checks vertical, horizontal and both
     * diagonal directions.
     */
    private final class Lines
    {
        private final HashSet<Integer> _lines = new HashSet<Integer>();

        /**
         * Each given index must hold a token, because its type is read for matching.
         */
        public Lines(int [] indexes)
        {
            final HashSet<Integer> line = new HashSet<Integer>();

            for (int index : indexes) {
                assert index >= 0 && index < BOARD_SIZE;

                Token token = _board[index];

                assert token != null;

                Token.Type type = token.getType();

                line.clear();

                // For each direction the walk goes both ways from the start cell. The start is
                // added by both walks, but the set keeps it once. Example: same-type tokens in
                // columns 2 to 6 of one row, starting at column 4: the forward walk adds 4, 5, 6
                // and the backward walk adds 4, 3, 2, giving 5 cells.
                int x = columnOf(index);
                int y = rowOf(index);

                int i, j;

                // Vertical

                for (j = y; j < ROWS; j++) {
                    int tokenIndex = indexOf(x, j);

                    // A run ends at an empty cell or a different type. Only getType is compared,
                    // so a virtual token of the same type also extends a run.
                    if (_board[tokenIndex] == null ||
                        _board[tokenIndex].getType() != type) {
                        break;
                    }

                    line.add(tokenIndex);
                }

                for (j = y; j >= 0; j--) {
                    int tokenIndex = indexOf(x, j);

                    if (_board[tokenIndex] == null ||
                        _board[tokenIndex].getType() != type) {
                        break;
                    }

                    line.add(tokenIndex);
                }

                if (line.size() >= _lineSize) {
                    // Runs from different directions or start indexes are merged into one set, so
                    // a cell shared by two crossing lines is counted once.
                    _lines.addAll(line);
                }

                line.clear();

                // Horizontal

                for (i = x; i < COLUMNS; i++) {
                    int tokenIndex = indexOf(i, y);

                    if (_board[tokenIndex] == null ||
                        _board[tokenIndex].getType() != type) {
                        break;
                    }

                    line.add(tokenIndex);
                }

                for (i = x; i >= 0; i--) {
                    int tokenIndex = indexOf(i, y);

                    if (_board[tokenIndex] == null ||
                        _board[tokenIndex].getType() != type) {
                        break;
                    }

                    line.add(tokenIndex);
                }

                if (line.size() >= _lineSize) {
                    _lines.addAll(line);
                }

                line.clear();

                // Diagonal \

                for (i = x, j = y; i < COLUMNS && j < ROWS; i++, j++) {
                    int tokenIndex = indexOf(i, j);

                    if (_board[tokenIndex] == null ||
                        _board[tokenIndex].getType() != type) {
                        break;
                    }

                    line.add(tokenIndex);
                }

                for (i = x, j = y; i >= 0 && j >= 0; i--, j--) {
                    int tokenIndex = indexOf(i, j);

                    if (_board[tokenIndex] == null ||
                        _board[tokenIndex].getType() != type) {
                        break;
                    }

                    line.add(tokenIndex);
                }

                if (line.size() >= _lineSize) {
                    _lines.addAll(line);
                }

                line.clear();

                // Diagonal /

                for (i = x, j = y; i < COLUMNS && j >= 0; i++, j--) {
                    int tokenIndex = indexOf(i, j);

                    if (_board[tokenIndex] == null ||
                        _board[tokenIndex].getType() != type) {
                        break;
                    }

                    line.add(tokenIndex);
                }

                for (i = x, j = y; i >= 0 && j < ROWS; i--, j++) {
                    int tokenIndex = indexOf(i, j);

                    if (_board[tokenIndex] == null ||
                        _board[tokenIndex].getType() != type) {
                        break;
                    }

                    line.add(tokenIndex);
                }

                if (line.size() >= _lineSize) {
                    _lines.addAll(line);
                }

                line.clear();
            }
        }

        public Lines(int index)
        {
            this(new int[] {index});
        }

        public int size()
        {
            return _lines.size();
        }

        public Integer [] indexes()
        {
            return _lines.toArray(new Integer[_lines.size()]);
        }

        /**
         * Worked with the default _lineSize 5 (coefficient 3): one line of 5 gives (10 − 5) × 3 =
         * 15. A line of 6 gives 21. Two lines of 5 crossing at one cell form 9 cells, giving (18 −
         * 5) × 3 = 39. Line size 4 uses coefficient 2, and 6 uses 4.
         */
        public int score()
        {
            int lineSizeCoefficient;

            switch (_lineSize)
            {
            case 4:
                lineSizeCoefficient = 2;
                break;

            case 6:
                lineSizeCoefficient = 4;
                break;

            default:
                lineSizeCoefficient = 3;
                break;
            }

            return (_lines.size() * 2 - _lineSize) * lineSizeCoefficient;
        }
    }

    interface Listener
    {
        public void onBoardReset(Board board);

        /**
         * path runs from fromIndex to toIndex inclusive, as built by canMove; after undo it
         * arrives reversed.
         */
        public void onBoardTokenMoved(Board board, int fromIndex, int toIndex, Integer [] path);

        public void onBoardTokenAdded(Board board, int index);

        public void onBoardTokenRemoved(Board board, int index);
    }

    /* package */ enum PlayAtResult
    {
        /**
         * Returned for every call once nextRound has found no empty or virtual cell left.
         */
        GAME_OVER,
        TOKEN_SELECTED,
        TOKEN_MOVED,
        /**
         * A token is selected but no open path reaches the chosen cell.
         */
        NO_PATH,
        /**
         * The chosen cell is empty or virtual and nothing is selected.
         */
        NO_SELECTION
    }

    /* package */ enum NextRoundResult
    {
        GAME_OVER,
        TOKEN_REMOVED,
        /**
         * Returned by the nextRound that follows undo, after the reverse move is completed.
         */
        UNDO_DONE,
        ROUND_DONE
    }

    // Current board state

    private int _lineSize = DEFAULT_LINE_SIZE;

    /**
     * Row-major grid; null means an empty cell.
     */
    private Token [] _board;
    private Tray _tray;
    /**
     * -1 means no index is held; playAt and nextRound reset these to -1.
     */
    private int _selectedIndex = -1;
    private int _hitIndex = -1;
    private int _score = 0;

    /**
     * Kept after a move so that undo can replay it backwards.
     */
    private Integer [] _path;

    private Token _selectedToken;
    private Token _hitToken;

    // Previous board state data, for undo

    private Token [] _prevBoard;
    /**
     * Snapshot written by move just before it changes the board, and consumed by undo.
     */
    private Tray _prevTray;
    private int _prevSelectedIndex = -1;
    private int _prevHitIndex = -1;
    private int _prevScore = 0;

    private Token _prevHitToken;

    // State control

    private boolean _canPlay = true;    // can user still play
    private boolean _canUndo = false;   // is undo is allowed
    /**
     * True between undo and the next nextRound, which then finishes the undo instead of scoring.
     */
    private boolean _undoing = false;   // are we undoing last step right now

    /**
     * Set by nextRound and cleared only by reset.
     */
    private boolean _isBoardDirty;      // does screen need update

    /**
     * Being transient, this field is null after deserialization, because the initializer does not
     * run for a Serializable class then. setListener must be called before any method that
     * notifies.
     */
    private transient Listener _listener = new Listener()
    {
        @Override
        public void onBoardReset(Board board)
        {
        }

        @Override
        public void onBoardTokenMoved(Board board, int fromIndex, int toIndex, Integer[] path)
        {
        }

        @Override
        public void onBoardTokenAdded(Board board, int index)
        {
        }

        @Override
        public void onBoardTokenRemoved(Board board, int index)
        {
        }
    };

    /**
     * Leaves _board and _tray unset. Until reset runs, size, getToken, the tray getters, playAt,
     * undo and nextRound would dereference null.
     */
    public Board()
    {
    }

    public Board(Listener listener)
    {
        this();
        setListener(listener);
    }

    public int size()
    {
        return _board.length;
    }

    public Token getToken(int index)
    {
        assert index >= 0 && index < BOARD_SIZE;

        return _board[index];
    }

    public int getTraySize()
    {
        return _tray.size();
    }

    public Token getTrayToken(int index)
    {
        return _tray.get(index);
    }

    public int getScore()
    {
        return _score;
    }

    public boolean isBoardDirty()
    {
        return _isBoardDirty;
    }

    public int getLineSize()
    {
        return _lineSize;
    }

    /**
     * Changes both the run length Lines looks for and the coefficient used by Lines.score.
     */
    public void setLineSize(int lineSize)
    {
        _lineSize = lineSize;
    }

    public void setListener(Listener listener)
    {
        _listener = listener;
    }

    public void reset()
    {
        _board = new Token[BOARD_SIZE];

        _tray = new Tray();

        _selectedIndex = -1;
        _hitIndex = -1;

        _selectedToken = null;
        _hitToken = null;

        _score = 0;

        _prevBoard = null;
        _prevTray = null;
        _prevSelectedIndex = -1;
        _prevHitIndex = -1;
        _prevScore = 0;

        _canPlay = true;
        _canUndo = false;
        _undoing = false;

        _isBoardDirty = false;

        // Sent before any tokens are placed, so the listener sees an empty board followed by the
        // token-added events.
        _listener.onBoardReset(this);

        // The first call fills tray tokens into an empty board. The second turns any virtual ones
        // among them into real tokens and places a fresh tray. The game therefore starts with up
        // to 3 real tokens plus the next tray on view.
        placeTokens();
        placeTokens();
    }

    public PlayAtResult playAt(int column, int row)
    {
        final PlayAtResult result;

        if (!_canPlay) {
            result = PlayAtResult.GAME_OVER;
        }
        else {
            // Same formula as indexOf; for example, column 2 and row 3 give 29.
            _hitIndex = row * COLUMNS + column;

            assert _hitIndex >= 0 && _hitIndex < BOARD_SIZE;

            _hitToken = _board[_hitIndex];

            // Selecting is checked before moving, so choosing another real token switches the
            // selection instead of trying to move onto it.
            if (canSelect()) {
                select();

                result = PlayAtResult.TOKEN_SELECTED;
            }
            else if (_selectedIndex >= 0 && _hitIndex >= 0) {
                if (canMove()) {
                    move();

                    result = PlayAtResult.TOKEN_MOVED;
                }
                else {
                    result = PlayAtResult.NO_PATH;
                }
            }
            else {
                result = PlayAtResult.NO_SELECTION;
            }
        }

        return result;
    }

    public void undo()
    {
        assert _prevSelectedIndex >= 0 && _prevSelectedIndex < BOARD_SIZE;
        assert _prevHitIndex >= 0 && _prevHitIndex < BOARD_SIZE;

        // The guard sits after the asserts, so with assertions on, a call before any move fails on
        // the -1 indexes.
        if (!_canPlay || !_canUndo) {
            return;
        }

        _undoing = true;
        _canUndo = false;

        // The restored board is the one from before the move. The token is then put back onto the
        // target cell so that the board matches what is shown before the reverse animation. The
        // cell's previous content goes into _prevHitToken, and nextRound writes it back.
        _tray = _prevTray;
        _prevTray = null;

        _board = _prevBoard;
        _prevBoard = null;

        _selectedIndex = _prevSelectedIndex;
        _hitIndex = _prevHitIndex;

        _listener.onBoardReset(this);

        _prevHitToken = _board[_hitIndex];
        _board[_hitIndex] = _board[_selectedIndex];
        _board[_selectedIndex] = null;

        // Reverses the stored path in place, so the animation runs from the target back to the
        // source.
        for (int i = 0, j = _path.length - 1; i < j; i++, j--) {
            int tmp = _path[i];
            _path[i] = _path[j];
            _path[j] = tmp;
        }

        _listener.onBoardTokenMoved(this, _selectedIndex, _hitIndex, _path);
    }

    /**
     * Finishes the round started by move or by undo. It removes lines formed at the target cell.
     * If there are none, it places the next tray and then checks the cells that placeTokens turned
     * real. The new tray tokens themselves are not checked for lines.
     */
    public NextRoundResult nextRound()
    {
        _isBoardDirty = true;

        final NextRoundResult result;

        if (!_undoing) {
            // Score this round
            int roundScore = 0;

            Lines lines = new Lines(_hitIndex);

            boolean found = lines.size() > 0;

            if (found) {
                // Found lines, remove them
                removeTokens(lines.indexes());
                roundScore += lines.score();
            }
            else {
                // No lines found, place more tokens
                int [] positions = placeTokens();

                Lines linesAfterPlace = new Lines(positions);

                if (linesAfterPlace.size() > 0) {
                    removeTokens(linesAfterPlace.indexes());
                    roundScore += linesAfterPlace.score();
                }
            }

            _score += roundScore;

            // Update state
            _selectedIndex = -1;
            _selectedToken = null;
            _hitIndex = -1;
            _hitToken = null;

            _canPlay = false;

            // Play continues while any cell is empty or virtual, because those are the only cells
            // canMove can cross or land on.
            for (Token token : _board) {
                if (token == null || token.isVirtual()) {
                    _canPlay = true;
                    break;
                }
            }

            if (!_canPlay) {
                result = NextRoundResult.GAME_OVER;
            }
            else if (roundScore > 0) {
                result = NextRoundResult.TOKEN_REMOVED;
            }
            else {
                result = NextRoundResult.ROUND_DONE;
            }

        }
        else {
            // Undo complete at this point
            _board[_selectedIndex] = _board[_hitIndex];
            // Moves the token back to its source and restores the target's earlier content. The
            // board then equals the snapshot taken in move, and the selection and score are
            // restored with it.
            _board[_hitIndex] = _prevHitToken;
            _prevHitToken = null;

            _listener.onBoardReset(this);

            _selectedToken = _board[_selectedIndex];
            _selectedToken.setSelected(true);
            _score = _prevScore;

            _hitIndex = -1;
            _hitToken = null;

            _undoing = false;

            result = NextRoundResult.UNDO_DONE;
        }

        return result;
    }

    /**
     * Only real tokens can be selected; empty and virtual cells are move targets.
     */
    private boolean canSelect()
    {
        return _hitToken != null && !_hitToken.isVirtual();
    }

    private void select()
    {
        if (_selectedToken != null) {
            _selectedToken.setSelected(false);
            _selectedToken = null;
        }

        // Choosing the selected token again clears the selection, since the earlier token was
        // already deselected above.
        if (_selectedIndex != _hitIndex) {
            _selectedIndex = _hitIndex;

            _selectedToken = _hitToken;
            _selectedToken.setSelected(true);
        }
        else {
            _selectedIndex = -1;
        }
    }

    /**
     * Breadth-first search over orthogonal neighbours. Cells that are empty or hold a virtual
     * token can be crossed. visited maps each reached cell to the cell it was reached from. The
     * start cell holds a real token, so it never enters visited, and the parent walk stops there.
     * Example: start 0, target 2 with cell 1 empty gives the path [0, 1, 2].
     */
    private boolean canMove()
    {
        if (_selectedIndex < 0 || _hitIndex < 0) {
            return false;
        }

        int i, j;

        LinkedList<Integer> path = new LinkedList<Integer>();
        LinkedList<Integer> queue = new LinkedList<Integer>();
        HashMap<Integer, Integer> visited = new HashMap<Integer, Integer>();

        queue.addFirst(_selectedIndex);

        while (!queue.isEmpty()) {
            int pos = queue.removeFirst();

            if (pos == _hitIndex)
            {
                path.addFirst(pos);

                for (Integer parent = visited.get(pos); parent != null; parent = visited.get(parent)) {
                    path.addFirst(parent);
                }

                break;
            }

            i = columnOf(pos);
            j = rowOf(pos);

            // Neighbours are queued in the order south, east, north, west; when several shortest
            // paths exist, this order decides which one is returned.
            if (j < ROWS - 1) {
                int next = indexOf(i, j + 1); // S
                Token token = _board[next];

                if ((token == null || token.isVirtual()) && !visited.containsKey(next)) {
                    visited.put(next, pos);
                    queue.add(next);
                }
            }

            if (i < COLUMNS - 1) {
                int next = indexOf(i + 1, j); // E
                Token token = _board[next];

                if ((token == null || token.isVirtual()) && !visited.containsKey(next)) {
                    visited.put(next, pos);
                    queue.add(next);
                }
            }

            if (j > 0) {
                int next = indexOf(i, j - 1); // N
                Token token = _board[next];

                if ((token == null || token.isVirtual()) && !visited.containsKey(next)) {
                    visited.put(next, pos);
                    queue.add(next);
                }
            }

            if (i > 0) {
                int next = indexOf(i - 1, j); // W
                Token token = _board[next];

                if ((token == null || token.isVirtual()) && !visited.containsKey(next)) {
                    visited.put(next, pos);
                    queue.add(next);
                }
            }
        }

        // The path is empty when the target was never reached, and that makes playAt return
        // NO_PATH.
        _path = path.toArray(new Integer[path.size()]);

        return _path.length > 0;
    }

    private void move()
    {
        if (_path.length <= 0) {
            return;
        }

        _selectedToken.setSelected(false);

        // Every token is cloned, because the live tokens keep changing (selected flag, virtual
        // flag) after the snapshot.
        _prevBoard = new Token[_board.length];
        for (int i = 0; i < _board.length; i++) {
            if (_board[i] != null) {
                _prevBoard[i] = _board[i].clone();
            }
        }

        _prevTray = _tray.clone();
        _prevSelectedIndex = _selectedIndex;
        _prevHitIndex = _hitIndex;
        _prevScore = _score;

        _canUndo = true;

        // The source is cleared before free cells are collected, so the moved token's old cell can
        // receive a displaced virtual token.
        _board[_selectedIndex] = null;

        // A token on the target here can only be virtual, since canSelect rejected it. It moves to
        // a random free cell. If no cell is free, it is simply overwritten below.
        if (_hitToken != null) {
            FreePositions freePositions = new FreePositions();

            if (!freePositions.isEmpty()) {
                int pos = freePositions.getRandomPosition();

                assert _board[pos] == null;

                _listener.onBoardTokenRemoved(this, _hitIndex);

                _board[pos] = _hitToken;
                _listener.onBoardTokenAdded(this, pos);
            }
        }

        _board[_hitIndex] = _selectedToken;

        _listener.onBoardTokenMoved(this, _selectedIndex, _hitIndex, _path);
    }

    /**
     * Clears each index and notifies in the order given.
     */
    private void removeTokens(Integer [] indexes)
    {
        for (Integer index : indexes) {
            _board[index] = null;
            _listener.onBoardTokenRemoved(this, index);
        }
    }

    /**
     * First turns every virtual token on the board into a real one and records where those are.
     * Then it refills the tray and places its tokens on random free cells. The recorded indexes
     * are returned so that nextRound can look for lines at them.
     */
    private int [] placeTokens()
    {
        // Reset virtual tokens
        ArrayList<Integer> positions = new ArrayList<Integer>();

        for (int i = 0; i < _board.length; i++) {
            Token token = _board[i];

            if (token != null && token.isVirtual()) {
                token.setVirtual(false);
                positions.add(i);
            }
        }

        // Create new tokens
        _tray.reset();

        FreePositions freePositions = new FreePositions();

        // With fewer free cells than tray slots, only the first tray tokens are placed; for
        // example, 2 free cells place tray slots 0 and 1.
        int count = Math.min(freePositions.size(), _tray.size());

        for (int i = 0; i < count; i++) {
            int pos = freePositions.getRandomPosition();

            assert _board[pos] == null;

            _board[pos] = _tray.get(i);
            _listener.onBoardTokenAdded(this, pos);
        }

        int [] res = new int[positions.size()];

        int index = 0;
        for (Integer pos : positions) {
            res[index++] = pos;
        }

        return res;
    }

    /**
     * The inverse of rowOf and columnOf. For example, (2, 3) gives 29.
     */
    private static int indexOf(int x, int y)
    {
        return y * COLUMNS + x;
    }

    private static int rowOf(int index)
    {
        return index / COLUMNS;
    }

    private static int columnOf(int index)
    {
        return index % COLUMNS;
    }
}
