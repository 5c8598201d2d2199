/*
 * Builds the local files and remote storage paths the app reads and writes: File objects under the
 * app's external files folder, internal files folder, shared storage and cache, plus remote path
 * strings keyed by user id. Most local helpers go through defaultFolder() or internalRootFolder(),
 * which create their folder on first use so callers receive a usable parent directory. Remote
 * paths come from the current user's uid or from ConstValue, and toAbsoluteUrl turns a relative
 * one into a full URL with BUCKET_URL. Daily log files are named by logFileForDate, listed by
 * logFileList and pruned by cleanExpiredLogs, which reuses logFileForDate to rebuild the names.
 * The csv and trips helpers use app-specific external storage on Android Q and later and the
 * public root folder on older versions.
 */
package com.rallavex.pawfit.constant

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.annotation.RawRes
import com.rallavex.base.ext.getAppContext as getBaseAppContext
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.Android_N_Utils
import com.rallavex.pawfit.common.util.DigestUtils
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.date
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.fileName
import com.rallavex.pawfit.ext.month
import com.rallavex.pawfit.ext.year
import com.rallavex.pawfit.mvp.model.room.record.ISafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.value.ConstValue
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

object StoreConstant {

    /**
     * Prefix that toAbsoluteUrl joins to relative paths with no separator, so it must keep its
     * trailing slash.
     */
    const val BUCKET_URL =
        "https://userfiles.example/"

    @JvmStatic
    fun userRootDirPath(): String {
        // The !! throws NullPointerException when AppUser.currentUser() returns null.
        val uid = AppUser.currentUser()!!.uid
        // Joins the uid and DigestUtils.digest(uid), so uid "u1" gives
        // "rallavex/users/u1-<digest>/tr1"; there is no leading slash, so the result is a relative
        // path.
        return "rallavex/users/${uid}-${DigestUtils.digest(uid)}/tr1"
    }

    @JvmStatic
    fun userAudioDirPath(): String {
        return userRootDirPath() + "/audio"
    }

    @JvmStatic
    fun filesDirPath(): String {
        // The internal root is an app-name subfolder of filesDir; internalRootFolder and
        // filesDirFolder create it.
        return getAppContext().filesDir.toString() + File.separator + Const.getAppName()
    }

    @JvmStatic
    fun userAudioPath(tid: Long, index: Long): String =
        userAudioDirPath() + "/" + tid + "_" + index + ".mp3"

    @JvmStatic
    fun remoteAudioFile(tid: Long, index: Long): File = File(
        defaultFolder(),
        "${tid}_${index}_remote.mp3"
    )

    @JvmStatic
    fun localAudioFile(tid: Long, index: Long): File = File(
        defaultFolder(),
        "${tid}_${index}.mp3"
    )

    @JvmStatic
    fun defaultFolderPath() = "${App.context.getExternalFilesDir(null)}${File.separator}${Const.getAppName()}"

    @JvmStatic
    fun externalFilesFolder() = getBaseAppContext().getExternalFilesDir(null)!!

    @JvmStatic
    fun defaultFolder(): File {
        // mkdir creates only the last path element and its result is not checked here.
        val file = File(defaultFolderPath())
        if (!file.exists()) {
            file.mkdir()
        }
        return file
    }

    @JvmStatic
    fun shareWalkPathFile(filename: String): File {
        // defaultFolder() runs first, so the parent already exists when mkdir creates this
        // subfolder.
        val walkPathFolder = File(defaultFolder(), "share_walk_path")
        if (!walkPathFolder.exists()) {
            walkPathFolder.mkdir()
        }
        return File(walkPathFolder, filename)
    }

    @JvmStatic
    fun walkPathFile(filename: String): File {
        val walkPathFolder = File(defaultFolder(), "walk_path")
        if (!walkPathFolder.exists()) {
            walkPathFolder.mkdir()
        }
        return File(walkPathFolder, filename)
    }

    @JvmStatic
    fun liveShareFile(filename: String): File {

        val walkPathFolder = File(defaultFolder(), "live_share_path")
        if (!walkPathFolder.exists()) {
            walkPathFolder.mkdir()
        }
        return File(walkPathFolder, filename)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun logFileForDate(calendar: Calendar, createIfNotExist: Boolean = true): File {
        val folder = logFolder()
        // One file per day; 1 is added to calendar.month, so a month value of 0 gives
        // "log_<year>_1_<date>.txt".
        val file = File(
            folder,
            "log_${calendar.year}_${calendar.month + 1}_${calendar.date}.txt"
        )
        // With createIfNotExist false, only the name is built; cleanExpiredLogs relies on this to
        // avoid creating empty files. createNewFile may throw IOException, hence the @Throws.
        if (createIfNotExist && !file.exists()) {
            file.createNewFile()
        }
        return file
    }

    @JvmStatic
    fun transBinFile(): File {
        // The trans files have fixed names, so every call returns the same path in defaultFolder.
        val folder = defaultFolder()
        return File(folder, "trans.bin")
    }

    @JvmStatic
    fun transWavFile(): File {
        val folder = defaultFolder()
        return File(folder, "trans.wav")
    }

    @JvmStatic
    fun transMp3File(): File {
        val folder = defaultFolder()
        return File(folder, "trans.mp3")
    }

    @JvmStatic
    fun transAudioIdBinFile(): File {
        val folder = defaultFolder()
        return File(folder, "trans_audioid.bin")
    }


    @JvmStatic
    fun appFile(filename: String): File {
        val folder = defaultFolder()
        return File(folder, filename)
    }

    @JvmStatic
    fun localMp3File(tid: Long, index: Long): File {
        val folder = defaultFolder()
        return File(folder, "${tid}_${index}.mp3")
    }

    @JvmStatic
    fun audioWavFile(tid: Long, index: Long): File {
        val folder = defaultFolder()
        return File(folder, "${tid}_${index}.wav")
    }

    @JvmStatic
    fun safeZoneFile(safeZoneRecord: ISafeZoneRecord): File {
        val folder = defaultFolder()
        // The name comes from the record's fileName extension property.
        return File(folder, safeZoneRecord.fileName)
    }

    @JvmStatic
    fun logFolder(): File {
        // Logs live under the internal root, not under the external defaultFolder.
        val folder = File(internalRootFolder(), "log")
        if (!folder.exists()) {
            folder.mkdir()
        }
        return folder
    }

    @JvmStatic
    fun logZipFolder(): File {
        val folder = File(internalRootFolder(), "log_zip")
        if (!folder.exists()) {
            folder.mkdir()
        }
        return folder
    }

    @JvmStatic
    @Throws(IOException::class)
    fun logZipFile(): File {
        // createNewFile is skipped when the zip already exists, so an existing archive is returned
        // as it is.
        val file = File(logZipFolder(), "log.zip")
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }


    @JvmStatic
    fun audioIdFile(identity: String, suffix: String?): File = File(
        defaultFolder(),
        if (suffix == null || suffix.isBlank()) "${identity}_audioid.wav" else "${identity}_audioid.$suffix"
    )

    @JvmStatic
    fun audioMp3Path(tid: Long, index: Long): String =
        "${audioDirPath()}/$tid"
            .plus("_")
            .plus(index)
            .plus(".mp3")

    @JvmStatic
    fun audioWavPath(tid: Long, index: Long): String =
        "${audioDirPath()}/$tid"
            .plus("_")
            .plus(index)
            .plus(".wav")

    /**
     * Relative csv folder path, without the external storage root
     */
    fun csvDirPath(): String {
        // On Q and later, the external storage root plus "/" is stripped from "<external files
        // dir>/csv/". For example, root "/s" and files dir "/s/A/files" give "A/files/csv/". Older
        // versions return "<app name>/csv/", relative to the same root that publicRootFolder uses.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            externalFilesFolder().path.plus(File.separator).plus("csv").plus(File.separator)
                .replace((Environment.getExternalStorageDirectory()?.path) + "/", "")
        } else {
            Const.getAppName().plus(File.separator).plus("csv").plus(File.separator)
        }
    }

    @Throws(IOException::class)
    @JvmOverloads
    fun csvFileOrCreate(name: String, create: Boolean = true): File {
        // With create false, only the folder is made and the File is returned whether or not it
        // exists. createNewFile may throw IOException.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val csvDir = File(externalFilesFolder(), "csv")
            if (!csvDir.exists()) {
                csvDir.mkdir()
            }
            val csvFile = File(csvDir, name)
            if (create) {
                if (!csvFile.exists()) {
                    csvFile.createNewFile()
                }
            }
            csvFile
        } else {
            // publicRootFolder() creates the app folder on external storage before the csv
            // subfolder is made.
            val csvDir = File(publicRootFolder(), "csv")
            if (!csvDir.exists()) {
                csvDir.mkdir()
            }
            val csvFile = File(csvDir, name)
            if (create) {
                if (!csvFile.exists()) {
                    csvFile.createNewFile()
                }
            }
            csvFile
        }
    }

    @JvmStatic
    fun audioDirPath(): String = "${userTrackDirPath()}/audio"

    // =========================================================================================================
    // Trip data storage
    // =========================================================================================================
    @JvmOverloads
    fun tripFileOrCreate(name: String, create: Boolean = true): File {
        // Mirrors csvFileOrCreate with a "trips" folder. On Q and later it lives in the app's
        // external files folder, and before Q in the public root.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val tripsDir = File(externalFilesFolder(), "trips")
            if (!tripsDir.exists()) {
                tripsDir.mkdir()
            }
            val tripsFile = File(tripsDir, name)
            if (create) {
                if (!tripsFile.exists()) {
                    tripsFile.createNewFile()
                }
            }
            tripsFile
        } else {
            val tripsDir = File(publicRootFolder(), "trips")
            if (!tripsDir.exists()) {
                tripsDir.mkdir()
            }
            val tripsFile = File(tripsDir, name)
            if (create) {
                if (!tripsFile.exists()) {
                    tripsFile.createNewFile()
                }
            }
            tripsFile
        }
    }

    /**
     * Relative trips folder path, without the external storage root
     */
    fun tripsDirPath(): String {
        // The same stripping as csvDirPath, applied to the trips folder.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            externalFilesFolder().path.plus(File.separator).plus("trips").plus(File.separator)
                .replace((Environment.getExternalStorageDirectory()?.path) + "/", "")
        } else {
            Const.getAppName().plus(File.separator).plus("trips").plus(File.separator)
        }
    }

    @JvmStatic
    fun logFileList(): List<File> {
        // Names are compared as text, so "log_Y_9_1.txt" sorts before "log_Y_10_1.txt" because "9"
        // > "1". A null listFiles gives an empty list.
        return (logFolder().listFiles()?.toList() ?: listOf()).sortedByDescending { it.name }
    }

    fun walkDirPath(): String = "${userTrackDirPath()}/walk"

    fun androidLogDirPath(): String = "${userTrackDirPath()}/android_log"

    fun feedbackDirPath(): String = "${userTrackDirPath()}/feedback"

    @JvmStatic
    fun profileImagePathByName(name: String): String =
        "${userTrackDirPath()}/img/profile/$name"

    @JvmStatic
    fun userProfileImagePath(uid:String): String = "${userStorageDirPath(uid)}/img/profile/$uid.jpg"

    @JvmStatic
    fun petProfileImagePath(uid: String, pid: String): String ="${userStorageDirPath(uid)}/img/profile/pet_${pid}.jpg"

    /**
     * check if the url starts with `http`, if it does, don't change it, or else, prepend the bucket url
     */
    @JvmStatic
    fun toAbsoluteUrl(url: String): String {
        if (url.lowercase().startsWith("http")) return url
        return "${BUCKET_URL}${url}"
    }

    @JvmStatic
    fun currentUserAvatarName(): String {
        // The file name is the current user's uid with a .jpg extension, e.g. "u1.jpg".
        return "${AppUser.currentUser().uid}.jpg"
    }


    /**
     * The file is deleted when the virtual machine terminates
     */
    @JvmOverloads
    fun tempPhotoFile(desc: String? = null, type: String = "jpg"): File =
                File(
                    defaultFolder(),
                    "${desc ?: "photo"}_${System.currentTimeMillis()}.$type"
                ).apply { this.deleteOnExit() }


    @JvmOverloads
    fun newPhotoFile(desc: String? = null, type: String = "jpg"): File =
        File(
            defaultFolder(),
            "${desc ?: "photo"}_${System.currentTimeMillis()}.$type"
        )

    @JvmStatic
    fun userTrackDirPath(): String = ConstValue.getUserTrackDir()

    @JvmStatic
    fun userStorageDirPath(uid: String): String = ConstValue.getTrackStoragePath(uid)

    @JvmStatic
    fun downloadFolderPath(): String =  downloadFolder().absolutePath

    @JvmStatic
    fun downloadFolder(): File {
        // The !! throws when getExternalFilesDir returns null.
        return getBaseAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
    }

    @JvmStatic
    fun internalRootFolder(): File {
        val rootFolder = File(filesDirPath())
        if (!rootFolder.exists()) {
            rootFolder.mkdir()
        }
        return rootFolder
    }

    @JvmStatic
    fun publicRootFolder(): File {
        val rootFolder = File(publicRootPath())
        if (!rootFolder.exists()) {
            rootFolder.mkdir()
        }
        return rootFolder
    }

    @JvmStatic
    fun publicRootPath(): String {
        // The app-name folder at the external storage root; before Q, the csv and trips helpers
        // store files here.
        return Environment.getExternalStorageDirectory().toString() + File.separator + Const.getAppName()
    }

    /**
     * @return Pair<Uri, File> absolute path started with /
     */
    @JvmStatic
    fun mediaPictureFile(name: String): Pair<Uri, File> {
        val folder = File(defaultFolder(), "media")
        return publicPictureFile(name, folder)
    }


    /**
     * @param file public file
     * try to notify system of new file created
     */
    @JvmStatic
    fun notifyMediaScanner(file: File?) {
        file ?: return
        // Scanning is asynchronous; the callback only logs the scanned path and the uri it was
        // given.
        MediaScannerConnection.scanFile(App.instance, arrayOf(file.toString()), null) { path, uri ->
            logScannedFile(path, uri)
        }
    }

    /**
     * @return Pair<Uri, File> absolute path started with /
     */
    @JvmStatic
    fun cachePictureFile(name: String): Pair<Uri, File> {
        // Falls back to defaultFolder() when externalCacheDir is null.
        return publicPictureFile(name, App.instance.externalCacheDir ?: defaultFolder())
    }

    /**
     * @return Pair<Uri, File> absolute path started with /
     */
    @JvmStatic
    fun publicPictureFile(name: String, inAppFolder: File): Pair<Uri, File> {
        // The file goes into an app-name folder inside the shared Pictures directory, and its uri
        // comes from Android_N_Utils.getFileUri.
        val extRootFolder =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val rootFolder = File(
            extRootFolder.toString(),
            Const.getAppName()
        )
        if (!rootFolder.exists()) {
            rootFolder.mkdir()
        }
        val file = File(rootFolder, name)
        return Android_N_Utils.getFileUri(file) to file
    }

    private fun logScannedFile(path: String?, uri: Uri?) {
        AppLog.debug("notifyFile $path $uri")
    }

    @JvmStatic
    fun androidLogPath(name: String): String {
        return "${androidLogDirPath()}/$name"
    }

    @JvmStatic
    fun feedbackPath(name: String): String {
        return "${feedbackDirPath()}/$name"
    }


    @JvmStatic
    fun newWalkPhotoPaths(): Pair<String, String> {
        // One timestamp is shared by the photo and its "thumb_" file so the pair can be matched by
        // name.
        val timestamp = System.currentTimeMillis()
        val photoPath = "${walkDirPath()}/${timestamp}.jpg"
        val thumbFilePath = "${walkDirPath()}/thumb_${timestamp}.jpg"

        File("").isDirectory()
        return photoPath to thumbFilePath
    }

    @JvmStatic
    fun newWalkVideoPaths(): Pair<String, String> {
        // The same pairing as newWalkPhotoPaths, with an .mp4 video and a .jpg thumbnail.
        val timestamp = System.currentTimeMillis()
        val videoPath = "${walkDirPath()}/${timestamp}.mp4"
        val thumbFilePath = "${walkDirPath()}/thumb_${timestamp}.jpg"

        File("").isDirectory()
        return videoPath to thumbFilePath
    }

    @JvmStatic
    fun deleteFilesWithPrefix(prefix: String) {
        val folder = defaultFolder()

        // Iterate over the contents of the folder
        folder.listFiles()?.forEach { file ->
            // Check if the file starts with the specified prefix
            if (file.isFile && file.name.startsWith(prefix)) {
                // Delete the file
                if (file.delete()) {
                    // If successfully deleted, print a success message
                    AppLog.debugWithTag("StoreConstant", "Deleted file: ${file.name}")
                } else {
                    // If deletion failed, print an error message
                    AppLog.debugWithTag("StoreConstant", "Failed to delete file: ${file.name}")
                }
            }
        }
    }

    @JvmStatic
    fun deleteAudioIdFiles(identity: String) = deleteFilesWithPrefix("${identity}_audioid")

    @JvmStatic
    fun cleanExpiredLogs(calendar: Calendar) {
        try {
            val folder = logFolder()
            // Log files of the last 14 days
            val allFiles = (0 until 14).map { i ->
                val cal = calendarFromMillis(calendar.timeInMillis).apply {
                    add(Calendar.DAY_OF_MONTH, -i)  // Subtract days from the calendar
                }
                logFileForDate(cal, false)
            }

            val collectedFiles = mutableSetOf<File>()
            var totalSize = 0L

            // Collect files and calculate total size, up to 30 MB
            for (file in allFiles) {
                // Days with no log file add nothing to the size.
                if (!file.exists()) continue

                val fileSize = file.length()
                totalSize += fileSize
                collectedFiles.add(file)

                // The cap is 31,457,280 bytes, and the file that crosses it is still kept. For
                // example, days of 20, 15 and 5 MB keep the first two (35 MB) and delete the
                // third.
                if (totalSize >= 30L * 1024 * 1024) {
                    break
                }
            }

            // Now, delete any files in the folder that are not part of the collected files
            folder.listFiles()?.forEach { file ->
                if (file !in collectedFiles) {
                    file.delete()
                }
            }
        } catch (e: Exception){
            AppLog.debugWithTag("cleanExpireLogFile",  AppLog.getStackTraceString(e))
        }
    }


    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun copyRawResourceToFile(context: Context, @RawRes rawResourceId: Int, tempFileName: String): File {
        // Create a temporary file in the app's cache directory
        val tempFile = File(context.cacheDir, tempFileName)

        // Open the raw resource as an InputStream
        context.resources.openRawResource(rawResourceId).use { inputStream ->
            // Create an OutputStream to write to the temporary file
            FileOutputStream(tempFile).use { outputStream ->
                // Copy the InputStream data to the OutputStream
                inputStream.copyTo(outputStream)
            }
        }

        return tempFile

    }

    @JvmStatic
    fun copyUriToTempFile(context: Context, uri: Uri): File? {
        // Returns null when the resolver gives no stream. Exceptions thrown by openInputStream
        // propagate to the caller.
        val inputStream = context.contentResolver.openInputStream(uri) ?: return null
        // newPhotoFile gives "photo_<millis>.jpg" in defaultFolder, which is then marked for
        // deletion when the VM exits.
        val file = newPhotoFile().apply {
            deleteOnExit()
        }

        inputStream.use {
            FileOutputStream(file).use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }

        return file
    }

    @JvmStatic
    fun filesDirFolder(): File = File(filesDirPath()).apply { mkdirs() }

    @JvmStatic
    fun androidLogFilePath(name: String): String = "${androidLogDirPath()}/$name"

    /** The folder downloads (app updates) are saved to. */
    @JvmStatic
    fun getDownloadDir(): File = File(defaultFolder(), "download")

    @JvmStatic
    fun ensureDownloadDir(): File = getDownloadDir().apply { mkdirs() }

    /** A new file of this name in the app folder, with the uri other apps may write it through. */
    @JvmStatic
    fun mediaUriAndFile(name: String): Pair<Uri, File> {
        val file = File(defaultFolder(), name)
        return Android_N_Utils.getFileUri(file) to file
    }

    /** Like mediaUriAndFile, in the app's cache folder. */
    @JvmStatic
    fun cachePictureUriAndFile(name: String): Pair<Uri, File> {
        val file = File(getAppContext().cacheDir, name)
        return Android_N_Utils.getFileUri(file) to file
    }

    /** Copies the content behind uri into a temporary file; null when it cannot be read. */
    @JvmStatic
    fun uriToFile(context: Context, uri: Uri): File? {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // The copy is named "picked_<millis>.jpg" and is deleted on VM exit through tempPhotoFile.
        val file = tempPhotoFile("picked")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}
