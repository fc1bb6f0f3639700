/*
 * Connects a Flutter method channel named vita_common to Android file, sharing and intent
 * operations. onAttachedToEngine creates the channel and sends each call to onMethodCall, which
 * picks the work by method name. Slow work goes through runAsync to a single background thread,
 * and intent launches answer at once through startIntentSafely. Answers that arrive later come
 * back through the activity listeners registered in onAttachedToActivity: the picker answer in
 * onActivityResult via pendingResult, a permission answer in onRequestPermissionsResult via
 * pendingPermissionResult, and intents that reach the running app in onNewIntent. readFileInfo
 * copies a received URI into cache/opened, and saveToPublicDirectory writes into Pictures or
 * Downloads.
 */
package app.devicestate;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import host.BaseActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import messaging.PlatformChannel;

import results.MethodResult;

/** 공용 네이티브 채널(vita_common): 파일 공유/열기, SAF 선택, 공개 폴더 저장, 공유·열기 수신, 설정 화면 이동. */
public final class FilePlugin implements FlutterPlugin, PlatformChannel.MethodCallHandler, ActivityAware,
    PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener, PluginRegistry.NewIntentListener {
  /**
   * Set in onAttachedToEngine and used for every call that needs no Activity, so the engine must
   * be attached before any other method runs.
   */
  public Context appContext;
  public PlatformChannel channel;
  /**
   * Non-null only between onAttachedToActivity and onDetachedFromActivity; onDetachedFromActivity
   * uses it to remove the same listeners it added.
   */
  public ActivityPluginBinding binding;
  /**
   * Null whenever no activity is attached, so each path that needs an Activity checks it first or
   * falls back to appContext.
   */
  public BaseActivity activityRef;
  /**
   * Holds the result of the one pickFiles call in flight; non-null means busy, and
   * onActivityResult clears it before answering.
   */
  public MethodResult pendingResult;   // SAF 선택기 대기
  /**
   * Called with a Boolean grant once onRequestPermissionsResult sees REQ_REQUEST_PERMISSION; a
   * newer request overwrites it.
   */
  public Function1 pendingPermissionResult;                 // 권한 요청 대기
  /**
   * One worker thread, so the tasks from runAsync and onNewIntent run one at a time in the order
   * they were queued.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Matched in onActivityResult; it differs from REQ_REQUEST_PERMISSION (7301), so picker and
   * permission answers never mix.
   */
  private static final int REQ_SAF_OPEN = 7310;

  /** 열기/공유로 받은 URI 를 캐시의 opened 폴더로 복사하고 경로·이름·URI 정보를 돌려준다.
   *  이 앱 내부 파일을 가리키는 URI 는 거부한다. */
  public final Map readFileInfo(Uri uri) {
    // Any throwable, checked or not, is rethrown unchanged by sneakyThrow at the end, so callers
    // see the original exception type.
    try {
      final String scheme = uri.getScheme();
      boolean forbidden = false;
      // Only the authority is tested here: for package name P it is P.vitafiles, the same
      // authority toContentUri hands out, so the app's own shared files come back refused.
      if ("content".equals(scheme)) {
        // 자기 앱 vitafiles 제공자의 URI 는 막는다
        forbidden = (appContext.getPackageName() + ".vitafiles").equals(uri.getAuthority());
      } else if ("file".equals(scheme)) {
        // file:// 은 경로를 정규화할 수 없거나 앱 데이터 디렉터리(dataDir, filesDir 의 부모) 안쪽이면 막는다.
        final String path = uri.getPath();
        if (path != null) {
          try {
            // The canonical form resolves ".." and symbolic links before the prefix test, so a
            // path that climbs back into the data directory is still caught.
            String canon = new File(path).getCanonicalPath();
            // The parent of filesDir is tested as a third root next to the two data-directory
            // values; a null parent is simply not added.
            File filesDir = appContext.getFilesDir().getParentFile();
            List<String> internal = new ArrayList<>();
            String[] candidates = {
                appContext.getApplicationInfo().dataDir,
                appContext.getDataDir().getAbsolutePath(),
                filesDir != null ? filesDir.getAbsolutePath() : null,
            };
            for (String c : candidates) if (c != null) internal.add(c);
            boolean inside = false;
            for (String root : internal) {
              String canonRoot;
              try {
                // A root that cannot be canonicalized is skipped rather than failing the whole
                // check.
                canonRoot = new File(root).getCanonicalPath();
              } catch (Exception ignore) {
                continue;
              }
              // Appending "/" keeps a sibling sharing the prefix from matching: with root /d/app,
              // /d/app2/x is outside, while /d/app/x and /d/app itself are inside.
              if (canon.equals(canonRoot) || canon.startsWith(canonRoot + "/")) { inside = true; break; }
            }
            forbidden = inside;
          } catch (Exception ignore) {
            // If the file's own path cannot be canonicalized, the URI is refused.
            forbidden = true;
          }
        } else {
          // A file URI without a path is refused; schemes other than content and file skip both
          // tests and stay allowed.
          forbidden = true;
        }
      }
      if (forbidden) throw new SecurityException("이 앱 안쪽 파일은 열 수 없습니다");
      String name = null;
      if ("content".equals(uri.getScheme())) {
        // Only the display-name column is requested, and only the first row is read; a null cursor
        // or an empty result leaves name null.
        Cursor c = appContext.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
        if (c != null) {
          try { if (c.moveToFirst()) name = c.getString(0); } finally { c.close(); }
        }
      }
      // Fallback name: the decoded last path segment cut after its last "/", so a segment decoding
      // to "primary:Docs/a.pdf" gives "a.pdf"; with no segment at all the name is "file".
      if (name == null) {
        name = uri.getLastPathSegment();
        if (name != null) name = StringsKt.substringAfterLast(name, '/', name);
        if (name == null) name = "file";
      }
      // Each of \ / : * ? " < > | becomes "_", for example "a:b?.txt" gives "a_b_.txt", so the
      // name stays one file directly inside outDir.
      name = Pattern.compile("[\\\\/:*?\"<>|]").matcher(name).replaceAll("_");

      File cacheDir = appContext.getCacheDir();
      File outDir = new File(cacheDir, "opened");
      //noinspection ResultOfMethodCallIgnored
      outDir.mkdirs();
      // Files are keyed only by name, so a second file with the same name replaces the earlier
      // copy.
      File out = new File(outDir, name);

      // ACCESS_MEDIA_LOCATION 이 있으면 위치 정보가 남은 원본을 먼저 읽어 본다.
      InputStream in = null;
      boolean hasOriginal = false;
      // The unredacted original is tried only on Q or later, for the "media" authority, and only
      // when ACCESS_MEDIA_LOCATION is granted.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && "media".equals(uri.getAuthority()) && hasMediaLocationPermission()) {
        try {
          // setRequireOriginal asks MediaStore for the bytes with location metadata kept; any
          // failure here falls back to the plain stream below.
          Uri original = MediaStore.setRequireOriginal(uri);
          in = appContext.getContentResolver().openInputStream(original);
          hasOriginal = in != null;
        } catch (Exception e) {
          in = null;
          hasOriginal = false;
        }
      }
      // Plain stream path; checkNotNull throws if the resolver returns no stream, and that goes
      // out through sneakyThrow.
      if (in == null) {
        in = appContext.getContentResolver().openInputStream(uri);
        Intrinsics.checkNotNull(in);
      }

      // 예외가 나도 두 스트림을 모두 닫는다
      try (InputStream input = in; FileOutputStream os = new FileOutputStream(out)) {
        // The try-with-resources above closes both streams even when the copy fails partway.
        ByteStreamsKt.copyTo(input, os, ConstantsKt.DEFAULT_BUFFER_SIZE);
      }

      // "authority" is the empty string when the URI has none, and "original" reports whether the
      // unredacted stream was the one copied.
      return MapsKt.mapOf(new Pair[]{
          new Pair("path", out.getAbsolutePath()),
          new Pair("name", name),
          new Pair("uri", uri.toString()),
          new Pair("authority", uri.getAuthority() != null ? uri.getAuthority() : ""),
          new Pair("original", Boolean.valueOf(hasOriginal))});
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Always false below Q because the && short-circuits, so checkSelfPermission is never called
   * there.
   */
  public final boolean hasMediaLocationPermission() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        && appContext.checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION") == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * VIEW yields the intent data and SEND yields EXTRA_STREAM; a null action and every other
   * action, SEND_MULTIPLE included, yield null.
   */
  public static Uri getIntentUri(Intent intent) {
    String action = intent.getAction();
    if (action == null) return null;
    // The hash test is paired with equals, so only the exact action string matches.
    if (action.hashCode() == -1173171990 && action.equals("android.intent.action.VIEW")) {
      return intent.getData();
    }
    if (action.hashCode() != -1173264947 || !action.equals("android.intent.action.SEND")) {
      return null;
    }
    // On Tiramisu and later the typed getParcelableExtra is used; earlier releases use the untyped
    // form with a cast.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        ? intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)
        : (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
  }

  /** 파일 경로를 vitafiles FileProvider 의 content URI 로 바꾼다. 파일을 포함하는 루트 중 가장 긴 것을 기준으로 삼고,
   *  일치하는 루트가 없으면 예외. */
  public final Uri toContentUri(String path) {
    // Same authority that readFileInfo refuses for incoming content URIs, so a URI made here and
    // sent back to this app is not copied.
    String authority = appContext.getPackageName() + ".vitafiles";
    File f = new File(path);
    // FileProvider maps the file against the longest configured root that contains it, and throws
    // IllegalArgumentException when none does.
    return FileProvider.getUriForFile(appContext, authority, f);
  }

  /**
   * kind "image" selects Pictures; any other kind selects Downloads. The returned string is the
   * relative folder joined to the file name.
   */
  public final String saveToPublicDirectory(String sourcePath, String name, String mime, String kind, String subdir) {
    try {
      File src = new File(sourcePath);
      String topDir = kind.equals("image")
          ? Environment.DIRECTORY_PICTURES
          : Environment.DIRECTORY_DOWNLOADS;
      // Example: kind "image" with subdir "Vita" gives "Pictures/Vita"; an empty subdir gives
      // "Pictures".
      String relativeDir = subdir.isEmpty() ? topDir : topDir + "/" + subdir;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        Uri collection = kind.equals("image")
            ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            : MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDir);
        // IS_PENDING = 1 keeps the new entry hidden from other apps until the copy below finishes
        // and the update clears it.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        ContentResolver resolver = appContext.getContentResolver();
        Uri entry = resolver.insert(collection, values);
        if (entry == null) throw new IllegalStateException("저장 위치를 만들 수 없습니다");
        try {
          OutputStream os = resolver.openOutputStream(entry);
          Intrinsics.checkNotNull(os);
          try (OutputStream out = os) {
            try (FileInputStream fis = new FileInputStream(src)) {
              ByteStreamsKt.copyTo(fis, out, ConstantsKt.DEFAULT_BUFFER_SIZE);
            }
          }
          ContentValues done = new ContentValues();
          done.put(MediaStore.MediaColumns.IS_PENDING, 0);
          resolver.update(entry, done, null, null);
        } catch (Exception e) {
          // On any failure the half-written row is deleted so no pending entry is left behind,
          // then the same exception is rethrown.
          resolver.delete(entry, null, null);
          throw e;
        }
        // 상대 경로/파일명을 돌려준다
        return relativeDir + "/" + name;
      }
      // API 28 이하: 직접 파일 기록. 이름 충돌 없는 이름을 찾는다.
      File outDir = new File(Environment.getExternalStoragePublicDirectory(topDir), subdir);
      //noinspection ResultOfMethodCallIgnored
      outDir.mkdirs();
      File target = new File(outDir, name);
      int idx = 1;
      // Collision loop: if "photo.jpg" exists it tries "photo (1).jpg", then "photo (2).jpg";
      // "notes" gives "notes (1)", and "a.tar.gz" splits at the last dot into "a.tar (1).gz".
      while (target.exists()) {
        int dot = name.lastIndexOf('.');
        String base = (dot == -1) ? name : name.substring(0, dot);
        String ext = name.indexOf('.') >= 0
            ? "." + StringsKt.substringAfterLast(name, '.', name)
            : "";
        target = new File(outDir, base + " (" + idx + ")" + ext);
        idx++;
      }
      try (FileInputStream in = new FileInputStream(src); FileOutputStream os = new FileOutputStream(target)) {
        ByteStreamsKt.copyTo(in, os, ConstantsKt.DEFAULT_BUFFER_SIZE);
      }
      // MediaStore 에 스캔 등록
      MediaScannerConnection.scanFile(appContext,
          new String[]{target.getAbsolutePath()}, new String[]{mime}, null);
      // 상대 경로/실제 파일명을 돌려준다
      return relativeDir + "/" + target.getName();
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /** 공유·열기 인텐트에서 받은 파일들을 캐시로 복사하고 본문 텍스트·제목과 함께 돌려준다. 받을 것이 없으면 null. */
  public final Map readShareIntent(Intent intent) {
    // SEND_MULTIPLE reads the stream list, SEND and VIEW read one URI through getIntentUri, and
    // any other or missing action returns null at once.
    ArrayList uris = new ArrayList<>();
    String action = intent.getAction();
    if (action == null) return null;
    if (action.equals("android.intent.action.SEND_MULTIPLE")) {
      ArrayList streams;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
      } else {
        streams = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
      }
      if (streams != null) uris.addAll(streams);
    } else if (action.equals("android.intent.action.SEND") || action.equals("android.intent.action.VIEW")) {
      Uri uri = getIntentUri(intent);
      if (uri != null) uris.add(uri);
    } else {
      return null;
    }
    ArrayList files = new ArrayList<>();
    for (Object item : uris) {
      Map info = null;
      try {
        // A failing URI, including a refused in-app file, is dropped on its own so the remaining
        // files are still returned.
        info = readFileInfo((Uri) item);
      } catch (Exception e) {
      }
      if (info != null) files.add(info);
    }
    CharSequence textExtra = intent.getCharSequenceExtra("android.intent.extra.TEXT");
    String text = textExtra != null ? textExtra.toString() : null;
    // Null only when there is neither a file nor text; a SEND carrying only text returns an empty
    // "files" list and the text, and "subject" may be null.
    if (files.isEmpty() && text == null) return null;
    return MapsKt.mapOf(new Pair[]{
        new Pair("files", files),
        new Pair("text", text),
        new Pair("subject", intent.getStringExtra("android.intent.extra.SUBJECT"))});
  }

  /**
   * Shared by both permission requests in onMethodCall and matched in onRequestPermissionsResult.
   */
  private static final int REQ_REQUEST_PERMISSION = 7301;

  @Override
  public final void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    appContext = flutterPluginBinding.applicationContext;
    // The Dart side must use this same channel name for its calls to reach onMethodCall.
    channel = new PlatformChannel(flutterPluginBinding.binaryMessenger, "vita_common");
    channel.setMethodCallHandler(this);
  }

  @Override
  public final void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding) {
    // After shutdown, runAsync calls on this instance are rejected by the executor.
    channel.setMethodCallHandler(null);
    // Tasks already queued still finish; the worker thread then ends.
    executor.shutdown();
  }

  /**
   * Registers this instance in the binding's three sets; onDetachedFromActivity() removes it from
   * the same three.
   */
  @Override
  public final void onAttachedToActivity(ActivityPluginBinding activityBinding) {
    binding = activityBinding;
    // The cast requires the host activity to be a BaseActivity; any other activity throws
    // ClassCastException here.
    activityRef = (BaseActivity) activityBinding.activity;
    binding.newIntentListeners.add(this);
    binding.activityResultListeners.add(this);
    binding.requestPermissionsResultListeners.add(this);
  }
  @Override
  public final void onDetachedFromActivityForConfigChanges() { onDetachedFromActivity(); }
  @Override
  public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityBinding) { onAttachedToActivity(activityBinding); }
  @Override
  public final void onDetachedFromActivity() {
    // The null checks make a second detach harmless.
    if (binding != null) binding.newIntentListeners.remove(this);
    if (binding != null) binding.activityResultListeners.remove(this);
    if (binding != null) binding.requestPermissionsResultListeners.remove(this);
    binding = null;
    activityRef = null;
  }

  /**
   * Wraps the block with the plugin and the channel result and queues it on the one worker thread.
   */
  public final void runAsync(MethodResult result, Function0 block) {
    executor.execute(new TaskRunner(block, this, result));
  }

  public final void startIntentSafely(Intent intent, MethodResult result) {
    try {
      // Prefers the activity and falls back to the application context, which is why every caller
      // adds FLAG_ACTIVITY_NEW_TASK.
      Context ctx = activityRef != null ? activityRef : appContext;
      ctx.startActivity(intent);
      // The reply is true when the start did not throw and false on any exception, such as no app
      // handling the intent; no channel error is sent.
      result.success(Boolean.valueOf(true));
    } catch (Exception ignore) {
      result.success(Boolean.valueOf(false));
    }
  }

  @Override
  public final void onMethodCall(MethodCall call, MethodResult result) {
    Intrinsics.checkNotNullParameter(call, "call");
    String method = call.method;
    if (method != null) {
      // The hash only narrows the candidates; the equals check decides the method. Names that are
      // not handled fall through to result.notImplemented().
      switch (method.hashCode()) {
        case -1926759071: if (method.equals("saveToPublic")) {
          // path and name are required; checkNotNull throws if either is missing. mime defaults to
          // application/octet-stream, kind to "download", and subdir to "".
          String path = call.argument("path");
          Intrinsics.checkNotNull(path);
          final String displayNameArg = call.argument("name");
          Intrinsics.checkNotNull(displayNameArg);
          String mime = call.argument("mime");
          final String mimeArg = mime == null ? "application/octet-stream" : mime;
          String kind = call.argument("kind");
          final String kindArg = kind == null ? "download" : kind;
          final String sub = call.argument("subdir");
          String subArg = sub == null ? "" : sub;
          // Only below Q does a direct file write need WRITE_EXTERNAL_STORAGE; there, the
          // arguments and result are kept in PermissionCallback, which onRequestPermissionsResult
          // invokes with the grant.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && appContext.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            pendingPermissionResult = new PermissionCallback(result, this, path, displayNameArg, mimeArg, kindArg, subArg);
            String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            if (activityRef != null) {
              activityRef.requestPermissions(permissions, REQ_REQUEST_PERMISSION);
            } else {
              // Without an activity no permission prompt can be shown, so the call ends with a
              // "permission" error.
              result.error("permission", "화면이 없습니다", null);
            }
          } else {
            // On Q and later, or when the permission is already granted, the save runs on the
            // worker thread.
            runAsync(result, new QueryTask(this, path, displayNameArg, mimeArg, kindArg, subArg, 0));
          }
          return;
        }
        break;
        case -1811378728: if (method.equals("shareFiles")) {
          Iterable paths = call.argument("paths");
          Intrinsics.checkNotNull(paths);
          String mimeArg = call.argument("mime");
          String mime = mimeArg == null ? "*/*" : mimeArg;
          // The size only presizes the list, and 10 is used when paths is not a Collection.
          int expectedSize = CollectionsKt.collectionSizeOrDefault(paths, 10);
          ArrayList uris = new ArrayList<>(expectedSize);
          for (Object item : paths) {
            // toContentUri throws for a path outside every provider root, which fails the whole
            // call before anything is shared.
            uris.add(toContentUri((String) item));
          }
          ArrayList uriList = new ArrayList<>(uris);
          Intent intent;
          // Exactly one URI sends SEND with one stream; every other count, zero included, sends
          // SEND_MULTIPLE with the list.
          if (uriList.size() == 1) {
            intent = new Intent("android.intent.action.SEND").putExtra("android.intent.extra.STREAM", (Parcelable) uriList.get(0));
          } else {
            intent = new Intent("android.intent.action.SEND_MULTIPLE").putParcelableArrayListExtra("android.intent.extra.STREAM", uriList);
          }
          Intrinsics.checkNotNull(intent);
          intent.setType(mime);
          // buildClipData reads index 0, so it is called only for a non-empty list; the ClipData
          // carries the read grant through the chooser.
          if (!uriList.isEmpty()) {
            ClipData clipData = buildClipData(uriList);
            intent.setClipData(clipData);
          }
          // The receiving app can read the FileProvider URIs only because of this grant.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          String title = call.argument("title");
          if (title == null) {
            title = "공유";
          }
          // FLAG_ACTIVITY_NEW_TASK is needed when the start falls back to the
          // application context.
          Intent chooser = Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          Intrinsics.checkNotNullExpressionValue(chooser, "addFlags(...)");
          startIntentSafely(chooser, result);
          return;
        }
        break;
        case -1582038612: if (method.equals("shareText")) {
          // text is required; checkNotNull throws when it is missing.
          Intent intent = new Intent("android.intent.action.SEND").setType("text/plain");
          String text = call.argument("text");
          Intrinsics.checkNotNull(text);
          Intent send = intent.putExtra("android.intent.extra.TEXT", text);
          Intrinsics.checkNotNullExpressionValue(send, "putExtra(...)");
          Intent chooser = Intent.createChooser(send, "공유");
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          Intrinsics.checkNotNullExpressionValue(chooser, "addFlags(...)");
          startIntentSafely(chooser, result);
          return;
        }
        break;
        case -1460193578: if (method.equals("pickFiles")) {
          // Only one picker may be open at a time, because onActivityResult answers through the
          // single pendingResult field.
          if (pendingResult != null) {
            result.error("busy", "이미 고르는 중입니다", null);
            return;
          }
          Intent intent = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE");
          String mime = call.argument("mime");
          Intent typed = intent.setType(mime == null ? "*/*" : mime);
          Boolean multiple = call.argument("multiple");
          Intent pickIntent = typed.putExtra("android.intent.extra.ALLOW_MULTIPLE", multiple != null ? multiple.booleanValue() : false);
          Intrinsics.checkNotNullExpressionValue(pickIntent, "putExtra(...)");
          Activity activity = activityRef;
          if (activity == null) {
            result.error("activity", "화면이 없습니다", null);
            return;
          }
          // Stored before launching so onActivityResult finds it; if the launch throws, it is
          // cleared and an empty list is returned instead of an error.
          pendingResult = result;
          try {
            activity.startActivityForResult(pickIntent, REQ_SAF_OPEN);
          } catch (Exception e) {
            pendingResult = null;
            result.success(EmptyList.INSTANCE);
          }
          return;
        }
        break;
        // An unknown or unsupported charset name leaves decoded null, so Dart gets null rather
        // than an error; for example, bytes 0x41 0x42 with "US-ASCII" give "AB".
        case -1208769477: if (method.equals("decodeText")) {
          byte[] bytes = call.argument("bytes");
          Intrinsics.checkNotNull(bytes);
          String charsetName = call.argument("charset");
          Intrinsics.checkNotNull(charsetName);
          String decoded = null;
          try {
            Charset charset = Charset.forName(charsetName);
            Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
            decoded = new String(bytes, charset);
          } catch (Exception e) {
          }
          result.success(decoded);
          return;
        }
        break;
        case -869159549: if (method.equals("toJpeg")) {
          String path = call.argument("path");
          Intrinsics.checkNotNull(path);
          String out = call.argument("out");
          Intrinsics.checkNotNull(out);
          Integer quality = call.argument("quality");
          // Quality defaults to 95 when the argument is absent.
          runAsync(result, new ImageSaver(quality != null ? quality.intValue() : 95, path, out));
          return;
        }
        break;
        case -715266767: if (method.equals("securityState")) {
          runAsync(result, new DeviceStateProvider(this));
          return;
        }
        break;
        case -625596190: if (method.equals("uninstall")) {
          String packageName = call.argument("package");
          Intrinsics.checkNotNull(packageName);
          // The URI is "package:" followed by the given name; the DELETE intent opens the system
          // uninstall prompt for that package.
          Uri packageUri = Uri.parse("package:".concat(packageName));
          Intent deleteIntent = new Intent("android.intent.action.DELETE", packageUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          Intrinsics.checkNotNullExpressionValue(deleteIntent, "addFlags(...)");
          startIntentSafely(deleteIntent, result);
          return;
        }
        break;
        case -504555984: if (method.equals("openWith")) {
          String path = call.argument("path");
          Intrinsics.checkNotNull(path);
          Uri fileUri = toContentUri(path);
          Intent intent = new Intent("android.intent.action.VIEW");
          String mime = call.argument("mime");
          // One FileProvider URI, granted for reading both through the data field and through a
          // one-item ClipData, then offered through a chooser.
          Intent view = intent.setDataAndType(fileUri, mime == null ? "*/*" : mime);
          view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
          Intrinsics.checkNotNullExpressionValue(view, "addFlags(...)");
          List clipUris = Collections.singletonList(fileUri);
          ClipData clipData = buildClipData(clipUris);
          view.setClipData(clipData);
          Intent chooser = Intent.createChooser(view, "열기").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          Intrinsics.checkNotNullExpressionValue(chooser, "addFlags(...)");
          startIntentSafely(chooser, result);
          return;
        }
        break;
        case -372024179: if (method.equals("openSettings")) {
          String action = call.argument("action");
          Intrinsics.checkNotNull(action);
          // Any action string from Dart is used unchanged; an action nothing handles makes
          // startIntentSafely answer false.
          Intent intent = new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          Intrinsics.checkNotNullExpressionValue(intent, "addFlags(...)");
          startIntentSafely(intent, result);
          return;
        }
        break;
        case 43356608: if (method.equals("askMediaLocation")) {
          // Below Q the permission does not exist, so the answer is true without prompting.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || hasMediaLocationPermission()) {
            result.success(Boolean.valueOf(true));
          } else {
            // The callback gets the grant Boolean; with no activity the prompt cannot be shown,
            // and the reply is false.
            pendingPermissionResult = new ResultCallback(result);
            Activity activity = activityRef;
            if (activity != null) {
              activity.requestPermissions(new String[]{"android.permission.ACCESS_MEDIA_LOCATION"}, REQ_REQUEST_PERMISSION);
            } else {
              result.success(Boolean.valueOf(false));
            }
          }
          return;
        }
        break;
        case 347240634: if (method.equals("openAppSettings")) {
          String packageName = call.argument("package");
          Intrinsics.checkNotNull(packageName);
          Uri packageUri = Uri.parse("package:".concat(packageName));
          Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          Intrinsics.checkNotNullExpressionValue(settingsIntent, "addFlags(...)");
          startIntentSafely(settingsIntent, result);
          return;
        }
        break;
        case 2490612: if (method.equals("sendEmail")) {
          String body = call.argument("body");
          if (body == null) body = "";
          // Device info is appended only when deviceInfo is exactly Boolean.TRUE: body "Hi"
          // becomes "Hi", a blank line, "---", then a line with manufacturer, model and Android
          // release.
          if (Intrinsics.areEqual(call.argument("deviceInfo"), Boolean.TRUE)) {
            String deviceInfo = "\n\n---\n기기: " + Build.MANUFACTURER + ' ' + Build.MODEL + " · Android " + Build.VERSION.RELEASE;
            body = body + deviceInfo;
          }
          Uri mailto = Uri.parse("mailto:");
          // SENDTO with a bare mailto: URI limits matching apps to mail handlers; "to" is required
          // and sent as a one-address array.
          Intent intent = new Intent("android.intent.action.SENDTO", mailto);
          String to = call.argument("to");
          Intrinsics.checkNotNull(to);
          Intent addressed = intent.putExtra("android.intent.extra.EMAIL", new String[]{to});
          String subject = call.argument("subject");
          if (subject == null) subject = "";
          Intent mail = addressed.putExtra("android.intent.extra.SUBJECT", subject).putExtra("android.intent.extra.TEXT", body);
          Intrinsics.checkNotNullExpressionValue(mail, "putExtra(...)");
          Intent chooser = Intent.createChooser(mail, "메일 보내기").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          Intrinsics.checkNotNullExpressionValue(chooser, "addFlags(...)");
          startIntentSafely(chooser, result);
          return;
        }
        break;
        case 592692650: if (method.equals("getInitialFile")) {
          Uri uri = null;
          Activity activity = activityRef;
          if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
              // Reads the launch intent; with no activity, no intent or no URI, the answer is null
              // at once.
              uri = getIntentUri(intent);
            }
          }
          if (uri == null) {
            result.success(null);
          } else {
            // Tag 1 is the same one onNewIntent uses for a VIEW intent.
            runAsync(result, new LoadTask(this, uri, 1));
          }
          return;
        }
        break;
        case 1205568881: if (method.equals("getInitialShare")) {
          Activity activity = activityRef;
          // Nothing here clears the launch intent, so every call reads the same intent again.
          Intent intent = activity != null ? activity.getIntent() : null;
          if (intent == null) {
            result.success(null);
          } else {
            // Tag 2 is the same one onNewIntent uses for other actions.
            runAsync(result, new LoadTask(this, intent, 2));
          }
          return;
        }
        break;
        case 1484112759: if (method.equals("appVersion")) {
          String versionName = null;
          try {
            // versionName stays null if the lookup throws.
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = info.versionName;
          } catch (Exception e) {
          }
          result.success(versionName);
          return;
        }
        break;
        case 1834675115: if (method.equals("listPackages")) {
          Boolean includeSystemArg = call.argument("includeSystem");
          // System packages are left out unless includeSystem is true.
          boolean includeSystem = includeSystemArg != null ? includeSystemArg.booleanValue() : false;
          runAsync(result, new InstalledAppsLoader(this, includeSystem));
          return;
        }
        break;
        default:
          break;
      }
    }
    // Reached for a null method, for unknown names, and for a matching hash whose equals check
    // failed.
    result.notImplemented();
  }

  @Override
  public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only REQ_SAF_OPEN is handled; false for other codes leaves them to other listeners.
    if (requestCode == REQ_SAF_OPEN) {
      // Without a waiting caller the answer is still consumed by returning true.
      if (pendingResult == null) return true;
      MethodResult result = pendingResult;
      // Cleared before the task runs, so a new pickFiles can begin while the previous files are
      // still loading.
      pendingResult = null;
      ArrayList uris = new ArrayList<>();
      // A cancel or an empty reply still reaches LoadTask, with an empty list.
      if (resultCode == Activity.RESULT_OK && data != null) {
        // A multi-select reply lists its items in ClipData, for example three picks give three
        // URIs; a single pick may come only through getData.
        ClipData clip = data.getClipData();
        if (clip != null) {
          int count = clip.getItemCount();
          for (int i = 0; i < count; i++) {
            Uri uri = clip.getItemAt(i).getUri();
            if (uri != null) {
              uris.add(uri);
            }
          }
        } else {
          Uri uri = data.getData();
          if (uri != null) {
            uris.add(uri);
          }
        }
      }
      // This LoadTask takes the list first and the plugin second, unlike the tagged constructors
      // used elsewhere.
      runAsync(result, new LoadTask(uris, this));
      return true;
    }
    return false;
  }

  /** Hands the answer to REQ_REQUEST_PERMISSION to the waiting callback once. */
  @Override
  public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Codes other than REQ_REQUEST_PERMISSION are left for other listeners.
    if (requestCode != REQ_REQUEST_PERMISSION) return false;
    Function1 callback = pendingPermissionResult;
    // Cleared before the call, so each callback runs at most once per request.
    pendingPermissionResult = null;
    if (callback != null) {
      // Only the first result is read; an empty array, as after a cancelled prompt, counts as
      // denied.
      callback.invoke(Boolean.valueOf(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));
    }
    return true;
  }

  /** A VIEW intent reaching the running app is read as getInitialFile reads it and sent as onFile; SEND and
   *  SEND_MULTIPLE as getInitialShare reads them, sent as onShare. Nothing is sent when nothing could be read. */
  @Override
  public final boolean onNewIntent(Intent intent) {
    final boolean view = "android.intent.action.VIEW".equals(intent.getAction());
    Uri uri = view ? getIntentUri(intent) : null;
    // A VIEW without a URI returns false so other listeners may take it; every other action
    // returns true.
    if (view && uri == null) return false;
    final LoadTask task = view ? new LoadTask(this, uri, 1) : new LoadTask(this, intent, 2);
    // The task runs on the worker thread and any exception it throws is dropped.
    executor.execute(() -> {
      Map payload = null;
      try {
        payload = (Map) task.invoke();
      } catch (Exception ignore) {
      }
      // The notifier is posted to the main thread with 1 for VIEW and 0 otherwise, a different
      // numbering from LoadTask's 1 and 2.
      if (payload != null) mainHandler.post(new ShareNotifier(this, payload, view ? 1 : 0));
    });
    return true;
  }

  /**
   * The list must be non-empty because index 0 is read directly: three URIs give one initial item
   * plus two added ones, under an empty label.
   */
  public static ClipData buildClipData(List uris) {
    ClipData clip = ClipData.newRawUri("", (Uri) uris.get(0));
    int size = uris.size();
    for (int i = 1; i < size; i++) {
      clip.addItem(new ClipData.Item((Uri) uris.get(i)));
    }
    return clip;
  }

  // 검사 예외를 선언 없이 그대로 다시 던진다
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to T has no effect at run time, so the original throwable leaves
    // unchanged; the RuntimeException return type lets callers write "throw sneakyThrow(t)" as the
    // method's last statement.
    throw (T) thrown;
  }
}
