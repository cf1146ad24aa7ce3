/*
 * The activity shows one of three Compose screens: the login form, the permission request or the
 * map. The choice depends on the login state flow of the login view model, on a session stored in
 * preferences and on a local permission flag. After a successful login, an effect writes the
 * session to preferences, and later reads take the ids from there. The permission flag exists only
 * in the composition, so it starts false each time the content is set.
 */
package com.example.fieldmaps

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.fieldmaps.ui.LoginScreen
import com.example.fieldmaps.ui.LoginState
import com.example.fieldmaps.ui.LoginViewModel
import com.example.fieldmaps.ui.MapScreen
import com.example.fieldmaps.ui.MapViewModel
import com.example.fieldmaps.ui.PermissionScreen
import com.example.fieldmaps.ui.theme.FieldMapsTheme
import com.example.fieldmaps.util.PreferencesManager

/**
 * Activity principal do app FieldMaps.
 *
 * Fluxo de navegação:
 * 1. Não logado → LoginScreen
 * 2. Logado mas sem permissões → PermissionScreen
 * 3. Logado com permissões → MapScreen
 */
class MainActivity : ComponentActivity() {

    /**
     * Both view models are scoped to this activity through viewModels(), so they outlive
     * configuration changes.
     */
    private val loginViewModel: LoginViewModel by viewModels()
    private val mapViewModel: MapViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A single preferences instance is created per onCreate and captured by every composable
        // lambda below.
        val prefs = PreferencesManager(this)

        setContent {
            FieldMapsTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    val estadoLogin by loginViewModel.estado.collectAsState()
                    var permissoesGarantidas by remember { mutableStateOf(false) }

                    // Salva a sessão e dá boas-vindas após login bem-sucedido
                    LaunchedEffect(estadoLogin) {
                        // The effect restarts only when estadoLogin changes. The isLogado guard
                        // limits the save and the toast to a success that arrives while no session
                        // is stored.
                        if (estadoLogin is LoginState.Sucesso && !prefs.isLogado()) {
                            // An explicit cast is needed because estadoLogin is a delegated
                            // property, and Kotlin cannot smart-cast it.
                            val sucesso = estadoLogin as LoginState.Sucesso
                            prefs.salvarSessao(sucesso.usuarioId, sucesso.empresaId, sucesso.nome)
                            Toast.makeText(
                                this@MainActivity,
                                "Bem-vindo, ${sucesso.nome}!",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    when {
                        // Já logado ou acabou de logar
                        prefs.isLogado() || estadoLogin is LoginState.Sucesso -> {
                            // Stored ids win when a session exists. In the first composition after
                            // success, the effect has not yet saved, so isLogado is false and the
                            // ids come from the Sucesso state.
                            val usuarioId = if (prefs.isLogado()) prefs.obterUsuarioId() 
                                           else (estadoLogin as LoginState.Sucesso).usuarioId
                            val empresaId = if (prefs.isLogado()) prefs.obterEmpresaId() 
                                           else (estadoLogin as LoginState.Sucesso).empresaId

                            // Only the PermissionScreen callback sets this flag to true. Nothing
                            // resets it within the same composition.
                            if (permissoesGarantidas) {
                                MapScreen(
                                    viewModel = mapViewModel,
                                    empresaId = empresaId,
                                    usuarioId = usuarioId
                                )
                            } else {
                                PermissionScreen(
                                    onPermissoesGarantidas = { permissoesGarantidas = true }
                                )
                            }
                        }

                        // Tela de login
                        else -> {
                            // The current state goes to the screen for rendering, and each submit
                            // calls fazerLogin. The login state flow is collected above, so its
                            // new value drives the next recomposition.
                            LoginScreen(
                                estado = estadoLogin,
                                onEntrar = { email, senha ->
                                    loginViewModel.fazerLogin(email, senha)
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
