/**
 * An object of this class represents a task to be processed.
 * A task has an identifier and a timer counting down from task creation.
 */
public class Task {

    // Assigned attributes

    /** Identifier. */
    private int id;

    // Computed attributes

    /** Time remaining. */
	private int timeRemaining;


    // Constructors

    /**
     * Create a task by specifying its data.
     * @param id Identifier.
     * @param timeRemaining Time remaining.
     */
    public Task(int id, int timeRemaining) {
        this.id = id;
        this.timeRemaining = timeRemaining;
    }

    /**
     * Tick task. The task is processed during the specified time.
     * @param elapsedTime Time elapsed from the previous task processing.
     * @return Whether the time remaining has run out.
     */
    public boolean tick(long elapsedTime) {

        // Count down the time remaining
		timeRemaining = (int)(timeRemaining - elapsedTime);
		// Reaching exactly zero also counts as finished. Later ticks keep counting down and keep
		// returning true.
		if (timeRemaining <= 0) {
			return true;
		}

		// Stay alive
		return false;
	}

    /**
     * Get identifier.
     * @return Identifier.
     */
    public int getId() {
        return id;
    }

    /**
     * Convert instance to string.
     * @return Object state for user display.
     */
    public String toString() {
        return new StringBuffer()
            .append("Task id: ").append(id)
            .append(" Time Remaining: ").append(timeRemaining)
            .toString();
    }

}
