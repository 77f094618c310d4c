/*
 * Wraps MfaDatabase in a singleton that runs each DAO call on a separate thread and blocks the
 * caller until it finishes. Read methods wrap a private static query in a FutureTask and turn any
 * failure into null. Write methods wait on the submitted task and pass ExecutionException or
 * InterruptedException to the caller. getSiteInfo links the parts: it hashes the sites stored for
 * a server URL, sends that hash in a site info request, and stores each site the server returns
 * through setSite. getSiteInfos does this for every stored server URL on a background thread.
 */
package com.dalleria.mfa.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalleria.mfa.api.MfaRequestSiteInfo;
import com.dalleria.mfa.api.MfaResponseSiteInfo;
import com.dalleria.mfa.db.entity.MfaSite;
import com.dalleria.mfa.db.entity.MfaUser;
import com.dalleria.mfa.db.entity.MfaUserAuthenticator;
import com.dalleria.mfa.exception.MfaException;

import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import java9.util.concurrent.CompletableFuture;

@SuppressWarnings("unused")
public class MfaDatabaseHelper {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final MfaDatabaseHelper instance = new MfaDatabaseHelper();

    public static MfaDatabaseHelper getInstance() {
        return instance;
    }

    private MfaDatabaseHelper() {
    }

    private static MfaUser selectUser(Context context, String url, String userName, String siteId) throws Exception {
        return MfaDatabase.getInstance(context).userDao().select(url, userName, siteId);
    }

    /**
     * Blocks the calling thread until the lookup ends. A failing query and an interruption both
     * come back as null, so callers cannot tell them apart.
     */
    public MfaUser getUser(Context context, String url, String userName, String siteId) {
        FutureTask<MfaUser> future = new FutureTask<MfaUser>(() -> {
            return selectUser(context, url, userName, siteId);
        });
        // The query runs on another thread because the Room builder does not allow main-thread
        // queries, but the caller still waits on get().
        Executors.newSingleThreadExecutor().submit(future);
        try {
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }

    private static void insertUser(Context context, MfaUser user) {
        MfaDatabase.getInstance(context).userDao().insert(user);
    }

    /**
     * Waits until the insert finishes. A failure inside the DAO call arrives wrapped in
     * ExecutionException.
     */
    public void setUser(Context context, MfaUser user) throws ExecutionException, InterruptedException {
        Executors.newSingleThreadExecutor().submit(() -> {
            insertUser(context, user);
        }).get();
    }

    private static void removeUser(Context context, String url, String userName, String siteId) {
        MfaDatabase.getInstance(context).userDao().deleteUser(url, userName, siteId);
    }

    public void deleteUser(Context context, String url, String userName, String siteId)
            throws ExecutionException, InterruptedException {
        // The call returns only once the delete has run, so a read right after it sees the change.
        Executors.newSingleThreadExecutor().submit(() -> {
            removeUser(context, url, userName, siteId);
        }).get();
    }

    private static MfaUser[] selectAllUsers(Context context) throws Exception {
        return MfaDatabase.getInstance(context).userDao().selectAll();
    }

    public MfaUser[] getUsers(Context context) {
        FutureTask<MfaUser[]> future = new FutureTask<MfaUser[]>(() -> {
            return selectAllUsers(context);
        });
        Executors.newSingleThreadExecutor().submit(future);
        try {
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }

    private static String[] selectUserIds(Context context, String url, String siteId) throws Exception {
        return MfaDatabase.getInstance(context).userDao().selectUserIds(url, siteId);
    }

    public String[] getUserIds(Context context, String url, String siteId) {
        FutureTask<String[]> future = new FutureTask<String[]>(() -> {
            return selectUserIds(context, url, siteId);
        });
        Executors.newSingleThreadExecutor().submit(future);
        try {
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }

    private static String[] selectServerUrls(Context context) throws Exception {
        return MfaDatabase.getInstance(context).userDao().selectUrls();
    }

    /**
     * loadSiteInfos uses this list to decide which servers to ask for site information.
     */
    public String[] getServerUrls(Context context) {
        FutureTask<String[]> future = new FutureTask<String[]>(() -> {
            return selectServerUrls(context);
        });
        Executors.newSingleThreadExecutor().submit(future);
        try {
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }

    private static void insertSite(Context context, String siteUrl, String siteId, String siteName,
                                   String siteIcon) {
        MfaDatabase.getInstance(context).siteDao().insert(new MfaSite(siteUrl, siteId, siteName, siteIcon));
    }

    /**
     * Writes one site row. getSiteInfo calls this once for each site the server returns.
     */
    public void setSite(Context context, String siteUrl, String siteId, String siteName, String siteIcon)
            throws ExecutionException, InterruptedException {
        Executors.newSingleThreadExecutor().submit(() -> {
            insertSite(context, siteUrl, siteId, siteName, siteIcon);
        }).get();
    }

    public String getSiteName(Context context, String siteUrl, String siteId) {
        FutureTask<String> future = new FutureTask<String>(() -> {
            return querySiteName(context, siteUrl, siteId);
        });
        Executors.newSingleThreadExecutor().submit(future);
        try {
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }

    private static String querySiteName(Context context, String siteUrl, String siteId) throws Exception {
        MfaSite mfaSite = MfaDatabase.getInstance(context).siteDao().select(siteUrl, siteId);
        // A site that is not found gives null, the same as a failed query in getSiteName.
        return mfaSite != null ? mfaSite.siteName : null;
    }

    public String getSiteIcon(Context context, String siteUrl, String siteId) {
        FutureTask<String> future = new FutureTask<String>(() -> {
            return querySiteIcon(context, siteUrl, siteId);
        });
        Executors.newSingleThreadExecutor().submit(future);
        try {
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }

    private static String querySiteIcon(Context context, String siteUrl, String siteId) throws Exception {
        try {
            MfaSite mfaSite = MfaDatabase.getInstance(context).siteDao().select(siteUrl, siteId);
            // Unlike querySiteName, a site that is not found gives a fallback string from MfaSite
            // rather than null. Exceptions are caught here, so getSiteIcon also sees null.
            return mfaSite != null ? mfaSite.siteIcon : MfaSite.decodeXorSiteString("");
        } catch (Exception e) {
            return null;
        }
    }

    public Drawable getSiteIconDrawable(Context context, String siteUrl, String siteId) {
        FutureTask<Drawable> future = new FutureTask<Drawable>(() -> {
            return querySiteIconDrawable(context, siteUrl, siteId);
        });
        Executors.newSingleThreadExecutor().submit(future);
        try {
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }

    private static Drawable querySiteIconDrawable(Context context, String siteUrl, String siteId) throws Exception {
        try {
            MfaSite mfaSite = MfaDatabase.getInstance(context).siteDao().select(siteUrl, siteId);
            String icon = mfaSite != null ? mfaSite.siteIcon : null;
            if (icon != null && icon.length() > 0) {
                // Strips a data URI prefix such as data:image/png;base64, in any letter case, so
                // only the Base64 payload remains. An icon without the prefix passes through
                // unchanged.
                String encodedImage = Pattern.compile("data:image\\/[a-z]*;base64,", Pattern.CASE_INSENSITIVE).matcher(icon).replaceAll("");
                if (!TextUtils.isEmpty(encodedImage)) {
                    // Base64.decode throws on malformed input, which the catch turns into null.
                    // decodeByteArray returns null for bytes that are not an image, which the
                    // check below handles.
                    byte[] decodedString = Base64.decode(encodedImage.getBytes(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    if (decodedByte != null) {
                        return new BitmapDrawable(context.getResources(), decodedByte);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        // Reached when there is no site or no icon text, when the icon was only the prefix, or
        // when the bytes are not a bitmap.
        return null;
    }

    private String getSiteHash(Context context, String serverUrl) {
        FutureTask<String> future = new FutureTask<String>(() -> {
            return computeSiteHash(context, serverUrl);
        });
        Executors.newSingleThreadExecutor().submit(future);
        try {
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the URL has no stored sites, so the site info request is then built with a
     * null hash.
     */
    private static String computeSiteHash(Context context, String url) throws Exception {
        List<MfaSite> mfaSiteList = MfaDatabase.getInstance(context).siteDao().selectSites(url);
        String hash = null;
        if (mfaSiteList != null && mfaSiteList.size() > 0) {
            Gson gson = new GsonBuilder().create();
            // The hash is taken over Gson's JSON of the stored MfaSite objects, so adding or
            // renaming MfaSite fields changes it.
            String site = gson.toJson(mfaSiteList);
            try {
                // The pattern removed here and the digest algorithm name both come from
                // MfaSite.decodeXorSiteString.
                site = site.replaceAll(MfaSite.decodeXorSiteString(""), "");
                MessageDigest digest = MessageDigest.getInstance(MfaSite.decodeXorSiteString(""));
                byte[] hashMessage = digest.digest(site.getBytes());
                // Base64.DEFAULT wraps lines and appends a newline to the encoded text.
                hash = Base64.encodeToString(hashMessage, Base64.DEFAULT);
                hash = hash.replace(MfaSite.decodeXorSiteString(""), "");
            } catch (Exception e) {
                // If a step fails, the method returns whatever hash held at that point, which may
                // be null or untrimmed.
                return hash;
            }
        }

        return hash;
    }

    /**
     * Returns a future that completes once the server's sites are stored, or completes
     * exceptionally if the request fails. Each call makes its own RequestQueue and stops it in
     * every outcome. The site hash is read first, which blocks the caller while a database thread
     * computes it.
     */
    public CompletableFuture<Void> getSiteInfo(Context context, String url) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        RequestQueue queue = Volley.newRequestQueue(context);
        String siteHash = null;
        try {
            siteHash = getSiteHash(context, url);
            MfaRequestSiteInfo request = new MfaRequestSiteInfo.Builder()
                    .setUrl(url).setAppPkgName(context.getPackageName()).setSiteInfoHash(siteHash)
                    .setResponseListener(response -> {
                        MfaResponseSiteInfo.ResultData[] resultData = response.getResultData();
                        if (resultData != null && resultData.length > 0) {
                            for (MfaResponseSiteInfo.ResultData site : resultData) {
                                try {
                                    // Sites are written one at a time, each call waiting for its
                                    // insert. A failed insert is skipped and the loop moves on.
                                    MfaDatabaseHelper.getInstance().setSite(context, url,
                                            site.getSiteId(), site.getSiteName(), site.getSiteIcon());
                                } catch (ExecutionException ignored) {
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }
                        // Stopping the queue here, and in the error listener, ends the dispatcher
                        // threads newRequestQueue started for this one request.
                        queue.stop();
                        future.complete(null);
                    })
                    .setErrorListener(e -> {
                        queue.stop();
                        // The Volley error becomes the future's exceptional result, so callers see
                        // it through the future, not as a throw.
                        future.completeExceptionally(e);
                    })
                    .build();
            queue.add(request);
            return future;
        } catch (MfaException e) {
            // If building the request throws MfaException, nothing was queued, so the queue is
            // stopped and the failure is returned through the future.
            queue.stop();
            future.completeExceptionally(e);
            return future;
        }
    }

    public void getSiteInfos(Context context) {
        // Returns at once. The refresh runs on a new thread because getServerUrls blocks until its
        // query finishes.
        new Thread(() -> loadSiteInfos(context)).start();
    }

    private void loadSiteInfos(Context context) {
        // The futures getSiteInfo returns are not kept. Each URL's request runs on its own queue,
        // and null or empty URLs are skipped.
        String[] serverUrls = MfaDatabaseHelper.getInstance().getServerUrls(context);
        if (serverUrls != null) {
            for (String url : serverUrls) {
                if (!TextUtils.isEmpty(url)) {
                   getSiteInfo(context, url);
                }
            }
        }
    }

    private static MfaUserAuthenticator[] selectAuthenticators(Context context, String url, String userName,
                                                                String siteId) throws Exception {
        return MfaDatabase.getInstance(context).userDao().selectAuthenticators(url, userName,
                siteId);
    }

    public MfaUserAuthenticator[] getAuthenticators(Context context, String url, String userName, String siteId) {
        // Gives null on any failure, like the other read methods.
        FutureTask<MfaUserAuthenticator[]> future = new FutureTask<MfaUserAuthenticator[]>(() -> {
            return selectAuthenticators(context, url, userName, siteId);
        });
        Executors.newSingleThreadExecutor().submit(future);
        try {
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }

    private static void updateAuthenticator(Context context, String url, String userId, String siteId,
                                             String aaid, boolean enabled) {
        MfaDatabase.getInstance(context).userDao().updateAuthenticator(url, userId, siteId, aaid,
                enabled);
    }

    /**
     * Passes the enabled flag for the authenticator named by aaid to the DAO update, then waits
     * for it to finish.
     */
    public void setAuthenticator(Context context, String url, String userId, String siteId,
                                 String aaid, boolean enabled)
            throws ExecutionException, InterruptedException {
        Executors.newSingleThreadExecutor().submit(() -> {
            updateAuthenticator(context, url, userId, siteId, aaid, enabled);
        }).get();
    }

    private static void updateDefaultAuthenticator(Context context, String url, String userName,
                                                    String siteId, int userVerification) {
        MfaDatabase.getInstance(context).userDao().updateDefaultAuthenticator(url, userName, siteId,
                userVerification);
    }

    public void setUserDefaultAuthenticator(Context context, String url, String userName, String siteId,
                                            int userVerification)
            throws ExecutionException, InterruptedException {
        // Passes userVerification to the DAO's default-authenticator update for this user and
        // site, and blocks until it completes.
        Executors.newSingleThreadExecutor().submit(() -> {
            updateDefaultAuthenticator(context, url, userName, siteId, userVerification);
        }).get();
    }

}
