/*
 * Checks how the book review screen saves audio into its private files directory. A tap on a
 * bought book's track downloads it behind a progress dialog. An unbought book only toasts for its
 * tracks but still fetches and plays samples. Download-all skips tracks already saved, and cancel,
 * HTTP 404 and a dropped connection each leave the expected files and icons. reviewVia starts a
 * local HttpServer and points the items' file URLs at it, and the @After hook stops that server.
 * Saved files are compared byte for byte with what the source URL serves.
 */
package galnora.audiobook;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import galnora.audiobook.adapter.RecyclerMainAdapter;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.other.BookReview;

import static galnora.audiobook.PlayerTest.*;
import static org.junit.Assert.*;

/** Jobs 1 and 2 (BookReview): downloading a bought book's tracks; samples of any book. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTrackTest {
    /**
     * TRACK is the local file name the first track is saved under, and URL1 is where its bytes are
     * served; the saved name differs from the URL's file name and extension.
     */
    static final String TRACK = "101قصه‌های کوتاه101-1.mp3", URL1 = "http://audiobook.example/files/audio/101-1.wav";

    /**
     * Reads the whole resource through java.net, so the expected bytes come from the same source
     * the app downloads from.
     */
    static byte[] bytes(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static byte[] file(BookReview review, String name) throws IOException {
        File file = new File(review.getFilesDir(), name);
        // Returns null for an absent file instead of throwing, so assertArrayEquals reports a
        // missing download as a mismatch.
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }

    /**
     * Set only by reviewVia; it stays null in the tests that use the shop's answers, hence the
     * null check when stopping.
     */
    HttpServer network;

    @After
    public void stopNetwork() {
        if (network != null) network.stop(0);
    }

    /** The network's part: the bought book's tracks come from `answer`, on this machine. */
    BookReview reviewVia(HttpHandler answer) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to rewrite the URLs.
        network = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        network.createContext("/", answer);
        // A cached pool lets one slow handler hold an exchange while other requests are still
        // answered, which the cancel test relies on.
        network.setExecutor(Executors.newCachedThreadPool());
        network.start();
        shop(true, 90000);
        for (RecyclerMainAdapter.MainItem item : MainActivity.items)
            item.file = item.file.replace("audiobook.example", "127.0.0.1:" + network.getAddress().getPort());
        return review();
    }

    /**
     * Finds a view in a laid-out row by child index, not by adapter position.
     */
    static View view(RecyclerView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    @Test
    public void tapOnTrackOfBoughtBookDownloadsIt() throws Exception {
        BookReview review = openBook(true, 90000);
        RecyclerView list = tracks(review);
        list.getChildAt(0).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The row's download bar must already be visible right after the tap, before Host.settle.
        assertEquals(View.VISIBLE, view(list, 0, R.id.ll_download).getVisibility());
        Host.settle();
        assertArrayEquals(bytes(URL1), file(review, TRACK));
        // Taking the maximum with 1 keeps a zero max from dividing by zero; a finished download
        // must read 100, for example 480 of 480.
        assertEquals("progress in percent", 100, progress.getProgress() * 100 / Math.max(1, progress.getMax()));
        assertFalse(progress.isShowing());
        assertEquals(R.drawable.ic_play_ready, icon((ImageView) view(list, 0, R.id.image_ready)));
    }

    @Test
    public void bookNotBoughtSaysBuyFirstButItsSamplesPlay() throws Exception {
        BookReview review = openBook(false, 90000);
        tracks(review).getChildAt(0).performClick();
        review.findViewById(R.id.text_download_all).performClick();
        // Both taps toast, one for the track and one for download-all, and the latest toast is the
        // buy-first message.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("لطفا ابتدا کتاب را خریداری کنید", ShadowToast.getTextOfLatestToast());
        Host.settle();
        // Neither refused tap may write any file.
        assertEquals(0, review.fileList().length);
        RecyclerView samples = review.findViewById(R.id.recycler_sample);
        // The second sample is fetched and saved under the book's title joined to the sample's
        // name.
        samples.getChildAt(1).performClick();
        Host.settle();
        assertArrayEquals(bytes("http://audiobook.example/files/samples/101-2.wav"), file(review, "101قصه‌های کوتاهفایل نمونه دوم.mp3"));
        // Sample 0 and then sample 1 are tapped again: the player must start the already-saved
        // second sample at position 0, and nowPlaying must hold its list index, 1.
        samples.getChildAt(0).performClick();
        Host.settle();
        samples.getChildAt(1).performClick();
        player(started());
        assertEquals("فایل نمونه دوم playing at 0", playing());
        assertEquals("the tapped one in the list", 1, MainActivity.nowPlaying);
    }

    @Test
    public void downloadAllFetchesEveryTrackNotThere() throws Exception {
        BookReview review = openBook(true, 90000);
        RecyclerView list = tracks(review);
        list.getChildAt(1).performClick();
        Host.settle();
        // Counted after track 1 is already saved, so the test can check that download-all opens
        // exactly one more dialog, for track 0.
        int dialogs = ShadowDialog.getShownDialogs().size();
        review.findViewById(R.id.text_download_all).performClick();
        // Tapping track 0 while download-all is running only toasts that the file is downloading
        // and starts no player.
        list.getChildAt(0).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("فایل در حال دانلود است."));
        Host.settle();
        assertArrayEquals(bytes(URL1), file(review, TRACK));
        assertEquals("only the track not there", dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertNull("no player", started());
    }

    @Test
    public void cancelLeavesNoFileMarkedReady() throws Exception {
        // Fetched from the shop's URL before the local server starts, so the server answers with
        // the same bytes.
        byte[] track = bytes(URL1);
        // The latch holds every request until both downloads are cancelled, so each cancel lands
        // while its transfer is still in flight.
        CountDownLatch slow = new CountDownLatch(1);
        BookReview review = reviewVia(exchange -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, track.length);
            exchange.getResponseBody().write(track);
            exchange.close();
        });
        RecyclerView list = tracks(review);
        list.getChildAt(0).performClick();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        list.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().cancel();
        view(list, 1, R.id.image_cancel).performClick();
        // Releasing the latch lets the server answer in full; the app must still write nothing for
        // the cancelled downloads.
        slow.countDown();
        Host.settle();
        assertEquals(0, review.fileList().length);
        for (int row = 0; row < 2; row++) {
            assertEquals(R.drawable.ic_download, icon((ImageView) view(list, row, R.id.image_ready)));
            assertEquals(View.GONE, view(list, row, R.id.ll_download).getVisibility());
        }
        // After the cancels, a new tap must start a fresh download that completes.
        list.getChildAt(0).performClick();
        Host.settle();
        assertArrayEquals("a new tap downloads it", bytes(URL1), file(review, TRACK));
    }

    @Test
    public void unreachableTrackEndsNotDownloaded() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Every request is answered 404 with no body, and each one is counted.
        BookReview review = reviewVia(exchange -> {
            tries.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        RecyclerView list = tracks(review);
        list.getChildAt(0).performClick();
        Host.waitFor(() -> view(list, 0, R.id.ll_download).getVisibility() == View.GONE);
        // The app must make exactly three requests before the row returns to the not-downloaded
        // state.
        assertEquals(3, tries.get());
        assertEquals(R.drawable.ic_download, icon((ImageView) view(list, 0, R.id.image_ready)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, review.fileList().length);
    }

    @Test
    public void brokenTransferIsFetchedAgainWhole() throws Exception {
        byte[] track = bytes(URL1);
        AtomicInteger answers = new AtomicInteger();
        BookReview review = reviewVia(exchange -> {
            // Only the first answer breaks. It declares a chunked body with length 0, sends half
            // the track and throws, so the connection drops mid-transfer. Later answers send the
            // whole track with its length.
            boolean first = answers.getAndIncrement() == 0;
            exchange.sendResponseHeaders(200, first ? 0 : track.length);
            exchange.getResponseBody().write(track, 0, first ? track.length / 2 : track.length);
            exchange.getResponseBody().flush();
            if (first) throw new IOException("the connection drops halfway");
            exchange.close();
        });
        tracks(review).getChildAt(0).performClick();
        Host.settle();
        // The saved file must equal the whole track, so the retry cannot append to the half
        // received first.
        assertArrayEquals(track, file(review, TRACK));
    }
}
