/*
 * Puts one icon in the system tray and shows balloon notifications through it. init builds that
 * icon once, loading its image from the classpath or from nearby files, and wires both a click on
 * the icon and its single menu item to the onActivate callback. notify only shows something after
 * init has added the icon; before that, or when the tray is unsupported or adding failed, it does
 * nothing.
 */
package com.quatetix.chat.desktop

import java.awt.MenuItem
import java.awt.PopupMenu
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import javax.swing.SwingUtilities

object DesktopNotifier {
    /**
     * Stays null until init adds the icon to the tray; notify checks it to decide whether anything
     * can be shown.
     */
    private var trayIcon: TrayIcon? = null
    private var initialized = false

    /**
     * Read at each click rather than captured at init, so it can be assigned after init and still
     * take effect.
     */
    var onActivate: (() -> Unit)? = null
    @Volatile
    var windowFocused: Boolean = true
    @Volatile
    var windowMinimized: Boolean = false

    fun init() {
        if (initialized) return
        // Set before the support check, so a second call returns at once even when the tray is
        // missing or the first attempt failed.
        initialized = true
        if (!SystemTray.isSupported()) return
        try {
            val tray = SystemTray.getSystemTray()
            // Falls back to a blank transparent 32 by 32 image when no icon file can be read, so
            // the tray entry is still created.
            val img = loadIcon() ?: BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB)
            val icon = TrayIcon(img, "Aurora Chat")
            icon.setImageAutoSize(true)
            icon.addActionListener {
                onActivate?.invoke()
            }
            val menu = PopupMenu()
            val open = MenuItem("打开 Aurora Chat")
            open.addActionListener {
                onActivate?.invoke()
            }
            menu.add(open)
            icon.popupMenu = menu
            tray.add(icon)
            trayIcon = icon
        } catch (_: Exception) {
            trayIcon = null
        }
    }

    fun notify(title: String, message: String) {
        val icon = trayIcon ?: return
        // Display is posted to the Swing event thread, and any error from it is swallowed so
        // callers never see it.
        SwingUtilities.invokeLater {
            try {
                icon.displayMessage(title, message, TrayIcon.MessageType.INFO)
            } catch (_: Throwable) {
            }
        }
    }

    private fun loadIcon(): BufferedImage? {
        return try {
            // Classpath first; a missing resource, or one ImageIO cannot decode (read returns
            // null), falls through to the file search below.
            val s = ClassLoader.getSystemResourceAsStream("ic_launcher_hi.png")
            s?.use { ImageIO.read(it) }
                ?: readFromFile("ic_launcher_hi.png")
        } catch (_: Throwable) {
            null
        }
    }

    // Looks for the icon next to the jar / classes directory, one level up, and in the working directory.
    private fun readFromFile(name: String): BufferedImage? {
        val candidates = mutableListOf<File>()
        try {
            val loc = DesktopNotifier::class.java.protectionDomain?.codeSource?.location
            // The !! throws when no code location is known; the catch absorbs that, leaving only
            // the working-directory candidate.
            val jarFile = File(loc!!.toURI())
            val dir = if (jarFile.isDirectory) jarFile else jarFile.parentFile
            if (dir != null) {
                candidates.add(File(dir, name))
                candidates.add(File(File(dir, ".."), name))
            }
        } catch (_: Throwable) {
        }
        candidates.add(File(System.getProperty("user.dir"), name))
        for (f in candidates) {
            if (f.exists() && f.isFile) {
                // An unreadable or undecodable file is skipped and the next candidate tried.
                val img = try { ImageIO.read(f) } catch (_: Throwable) { null }
                if (img != null) return img
            }
        }
        return null
    }
}
