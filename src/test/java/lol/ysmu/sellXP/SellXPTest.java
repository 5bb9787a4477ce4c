/*
 * Runs the SellXP plug-in end to end through Server.main. Each test writes a script to standard
 * input: a join line (name, level, points and extra permissions), a sender followed by a command,
 * or tab followed by a command. It then checks the captured standard output. After each player
 * command the output carries that player's level, points and balance, which the assertions read as
 * the result of a sale.
 */
package lol.ysmu.sellXP;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.endsWith;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SellXPTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static InputStream input(String lines) {
        return new ByteArrayInputStream(lines.getBytes());
    }

    /**
     * System.in and System.out are swapped for the run and restored in finally, so a failing run
     * cannot leave later tests reading this script or printing into the buffer. With vault false,
     * the --no-vault flag keeps Vault and its Economy service unregistered.
     */
    private String run(InputStream input, boolean vault) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setIn(input);
        System.setOut(new PrintStream(buffer, true));
        try {
            String path = folder.getRoot().getPath();
            Server.main(vault ? new String[] {path} : new String[] {path, "--no-vault"});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void help() throws Exception {
        String out = run(input("console /sellxp\njoin Steve 0 0\nSteve /sellxp help\n"), true);
        assertThat(out, containsString("[console] §6--- SellXP ---\n[console] §e/sellxp <points>"));
        assertThat(out, containsString("[Steve] §6--- SellXP ---"));
    }

    @Test
    public void reloadNeedsPermissionAndReadsTheEditedConfig() throws Exception {
        Path config = folder.getRoot().toPath().resolve("SellXP/config.yml");
        // SequenceInputStream reaches this stream only after the first two lines are used up. Its
        // first read rewrites price-per-level from 1 to 3, so Steve's refused reload sees the old
        // file and the console's reload sees the new one. Steve's 10 points then give 10 × 3 =
        // 30.0.
        InputStream afterEdit = new InputStream() {
            private InputStream rest;

            @Override
            public int read() throws java.io.IOException {
                if (rest == null) {
                    Files.writeString(config, Files.readString(config).replace("price-per-level: 1", "price-per-level: 3"));
                    rest = input("console /sellxp reload\nSteve /sellxp 10\n");
                }
                return rest.read();
            }
        };
        String out = run(new SequenceInputStream(input("join Steve 0 10\nSteve /sellxp reload\n"), afterEdit), true);
        assertThat(out, containsString("[Steve] §cYou do not have permission."));
        assertThat(out, containsString("[console] §aSellXP config reloaded."));
        assertThat(out, containsString("[Steve] level 0, 0 points, balance 30.0"));
    }

    @Test
    public void sellPointsWithinCapsAndLimits() throws Exception {
        // A asks for 50 points while holding 20, so all 20 are sold for 20.0. The inputs abc and 0
        // are both rejected. D's 501 and E's 51L go over the limits and leave level, points and
        // balance unchanged.
        String out = run(input("join A 1 20\nA /sellxp 50\njoin B 0 5\nB /sellxp abc\njoin C 0 5\nC /sellxp 0\n"
                + "join D 0 600\nD /sellxp 501\njoin E 60 0\nE /sellxp 51L\n"), true);
        assertThat(out, containsString("[A] level 0, 0 points, balance 20.0"));
        assertThat(out, containsString("[B] §cPlease enter a valid number."));
        assertThat(out, containsString("[C] §cPlease enter a valid number."));
        assertThat(out, containsString("500 XP points at a time!\n[D] level 0, 600 points, balance 0.0"));
        assertThat(out, containsString("50 levels at a time!\n[E] level 60, 0 points, balance 0.0"));
    }

    @Test
    public void sellLevelsAndAll() throws Exception {
        // Steve's 2L removes the 11 and 9 points that levels 2 and 1 cost, leaving 27 − 20 = 7.
        // Sam's allL sells the 1628 points that levels 0 to 31 cost out of his 1700, leaving 72.
        String out = run(input("join Steve 3 27\nSteve /sellxp 2L\njoin Alex 2 20\nAlex /sellxp all\njoin Sam 32 1700\nSam /sellxp allL\n"), true);
        assertThat(out, containsString("[Steve] level 1, 7 points, balance 20.0"));
        assertThat(out, containsString("[Alex] level 0, 0 points, balance 20.0"));
        assertThat(out, containsString("[Sam] level 0, 72 points, balance 1628.0"));
    }

    @Test
    public void highestMultiplierPermissionWinsAndCooldownRefusesTheNextSale() throws Exception {
        // Of the two multipliers, 5 applies, so 10 points give 50.0. The immediate second sale is
        // refused, and the last line still shows 90 points.
        String out = run(input("join Steve 0 100 sellxp.multiplier.2 sellxp.multiplier.5\nSteve /sellxp 10\nSteve /sellxp 10\n"), true);
        assertThat(out, containsString("balance 50.0\n[Steve] §cYou must wait "));
        assertThat(out, endsWith("[Steve] level 0, 90 points, balance 50.0\n"));
    }

    @Test
    public void withoutVault() throws Exception {
        // Only Op joins as an operator and gets the Vault warning. The console holds every
        // permission but is still told that only players can sell.
        String out = run(input("join Op 0 0 op\njoin Steve 0 50\nSteve /sellxp 10\nconsole /sellxp 10\n"), false);
        assertThat(out, containsString("[Op] §c[SellXP] Vault was not found!"));
        assertThat(out, not(containsString("[Steve] §c[SellXP]")));
        assertThat(out, containsString("[Steve] §cSelling is disabled: Vault was not found.\n[Steve] level 0, 50 points"));
        assertThat(out, containsString("[console] Only players can sell XP."));
    }

    @Test
    public void tabCompletesTheFirstArgumentOnly() throws Exception {
        // Tab lines are split with limit -1, so a trailing space gives an empty last argument. The
        // first line completes one empty argument; the second has two arguments and gets no
        // completions.
        String out = run(input("join Steve 0 0\ntab Steve /sellxp \ntab Steve /sellxp 10 \n"), true);
        assertThat(out, containsString("[Steve] completions: [help, reload, all]\n[Steve] completions: []"));
    }
}
