package bjca.org.apache.log4j.varia;

import org.apache.log4j.Level;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This is a very simple filter based on level matching. The filter
 * admits two options <b>levelToMatch</b> and <b>acceptOnMatch</b>. If
 * there is an exact match between the value of the
 * <b>levelToMatch</b> option and the level of the {@link
 * bjca.org.apache.log4j.spi.LoggingEvent LoggingEvent}, then the {@link #decide} method returns
 * {@link bjca.org.apache.log4j.spi.Filter#ACCEPT} in case the
 * <b>acceptOnMatch</b> option value is set to <code>true</code>, if
 * it is <code>false</code> then  {@link bjca.org.apache.log4j.spi.Filter#DENY} is
 * returned. If there is no match, {@link bjca.org.apache.log4j.spi.Filter#NEUTRAL} is
 * returned.
 */
public class LevelMatchFilter extends Filter {
    boolean acceptOnMatch = true;
    Level   levelToMatch;

    /**
     * Set the LevelToMatch option.
     */
    public
    void setLevelToMatch(String level) {
        levelToMatch = OptionConverter.toLevel(level, null);
    }

    /**
     * Return the LevelToMatch option value.
     */
    public
    String getLevelToMatch() {
        if (levelToMatch == null) return null;
        else return levelToMatch.toString();
    }

    /**
     * Set the AcceptOnMatch option.
     */
    public
    void setAcceptOnMatch(boolean acceptOnMatch) {
        this.acceptOnMatch = acceptOnMatch;
    }

    /**
     * Return the AcceptOnMatch option value.
     */
    public
    boolean getAcceptOnMatch() {
        return acceptOnMatch;
    }

    public 
    int decide(LoggingEvent event) {
        if(this.levelToMatch == null) {
          return Filter.NEUTRAL; 
        }

        boolean matchOccured = false;
        if(this.levelToMatch.equals(event.getLevel())) {
            matchOccured = true;
        }
        
        if(matchOccured) {
            if(this.acceptOnMatch) {
                return Filter.ACCEPT; 
            } else {
                return Filter.DENY;
            }
        } else {
            return Filter.NEUTRAL; 
        }
    }    
}
