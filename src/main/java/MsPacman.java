/**
 * Declares no members, so all behaviour comes from GameMIDlet.
 */
public class MsPacman extends GameMIDlet
{

}
