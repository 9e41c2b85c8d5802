/*
 * Records every script call it gets from components, so tests can wait for calls and compare them
 * as text with their base64 atob arguments decoded.
 */
package unnamed;

import com.smartphoneremote.ioioscript.IEvent;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The app's script host in tests: keeps each script call it gets.
 */
final class ScriptHost implements IEvent
{
    /**
     * Matches the literal text atob(\"...\"), backslashes before the quotes included, and captures
     * the base64 body.
     */
    private static final Pattern ATOB = Pattern.compile("atob\\(\\\\\"([A-Za-z0-9+/=]*)\\\\\"\\)");
    /**
     * Copy-on-write because reader threads add calls while the test thread reads them.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();

    @Override
    public void OnEvent(String script)
    {
        calls.add(script);
    }

    @Override
    public void OnEvent(String id, String callback, String args)
    {
        calls.add(id + ":" + callback + ":" + args);
    }

    /**
     * The calls with each atob(\"...\") decoded in place: cb(atob(\"aGk=\")) gives cb(hi).
     */
    List<String> decoded()
    {
        // quoteReplacement keeps a $ or backslash in the decoded text literal instead of letting
        // replaceAll read it as a group reference.
        return calls.stream().map(call -> ATOB.matcher(call).replaceAll(
                m -> Matcher.quoteReplacement(new String(Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8))))
                .collect(Collectors.toList());
    }

    /**
     * Polls for at most 10 s.
     */
    static void await(BooleanSupplier condition) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            // The deadline is checked only after a failed poll, about every 10 ms.
            if (System.currentTimeMillis() > deadline)
            {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
