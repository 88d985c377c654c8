// Stand-in for Bukkit's TabCompleteEvent.
package org.bukkit.event.server;

import java.util.List;

public class TabCompleteEvent {
    private final String buffer;
    private List<String> completions;

    public TabCompleteEvent(String buffer, List<String> completions) { this.buffer = buffer; this.completions = completions; }

    public String getBuffer() { return buffer; }
    public List<String> getCompletions() { return completions; }
    /**
     * Accepts null, unlike Bukkit, which rejects it.
     */
    public void setCompletions(List<String> completions) { this.completions = completions; }
}
